// Stand-in for the app's Firebase Realtime Database: starts firebase-server on 127.0.0.1:$PORT, named localhost:$PORT.
const FirebaseServer = require('firebase-server');
const port = parseInt(process.env.PORT || '9400', 10);
// the name is the host the legacy Java client reconnects to, so it must be reachable: localhost:<port>
const server = new FirebaseServer({port, address: '127.0.0.1'}, 'localhost:' + port, {});
server.wss.on('listening', () => console.log('firebase-server listening on ws://127.0.0.1:' + port));
const stop = () => server.close().then(() => process.exit(0));
process.on('SIGINT', stop);
process.on('SIGTERM', stop);
