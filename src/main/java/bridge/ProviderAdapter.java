/*
 * Wraps the InvocationHandler the WebView gives for one WebView's provider. FactoryHolder.wrap
 * makes the provider callable as WebViewProviderBoundaryInterface.
 */
package bridge;

import java.lang.reflect.InvocationHandler;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

/** One WebView's provider, as the WebView created it. */
public final class ProviderAdapter {
    public final WebViewProviderBoundaryInterface boundary;

    public ProviderAdapter(InvocationHandler provider) {
        boundary = FactoryHolder.wrap(WebViewProviderBoundaryInterface.class, provider);
    }
}
