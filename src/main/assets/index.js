// Saves the chosen file through the app's Form369Native object: begin, base64 chunks of at most
// 96 KiB, then finish, which asks where to save it. Each reply carries the id of its request.
const waiting = {};
let nextId = 0;
Form369Native.onmessage = (event) => {
  const reply = JSON.parse(event.data);
  waiting[reply.id](reply);
  delete waiting[reply.id];
};

function send(message) {
  return new Promise((resolve) => {
    message.id = String(++nextId);
    waiting[message.id] = resolve;
    Form369Native.postMessage(JSON.stringify(message));
  });
}

function base64(bytes) {
  let text = '';
  for (const b of bytes) text += String.fromCharCode(b);
  return btoa(text);
}

document.getElementById('save').onclick = async () => {
  const file = document.getElementById('file').files[0];
  if (!file) return;
  const bytes = new Uint8Array(await file.arrayBuffer());
  let reply = await send({action: 'begin', size: bytes.length, name: file.name, mime: file.type});
  const transfer = reply.transfer;
  for (let at = 0; !reply.error && at < bytes.length; at += 98304) {
    reply = await send({action: 'chunk', transfer, data: base64(bytes.subarray(at, at + 98304))});
  }
  if (!reply.error) reply = await send({action: 'finish', transfer});
  document.getElementById('status').textContent = reply.error || (reply.saved ? 'Saved.' : 'Not saved.');
};
