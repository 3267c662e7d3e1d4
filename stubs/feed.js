// Stand-in for the radio's now-playing server, on socket.io 4. Each JSON line of standard input
// goes out as one "onair" event to every client; a client that connects later first gets the
// lines already sent, in order. Usage: node stubs/feed.js [port] (3000, as the feed_url setting).
const http = require('http');
const readline = require('readline');
const { Server } = require('socket.io');

const port = Number(process.argv[2] || 3000);
const sent = [];
const server = http.createServer();
const io = new Server(server);

io.on('connection', (socket) => {
	for (const data of sent) {
		socket.emit('onair', data);
	}
});

readline.createInterface({ input: process.stdin }).on('line', (line) => {
	try {
		const data = JSON.parse(line);
		sent.push(data);
		io.emit('onair', data);
	} catch (e) {
		console.error('not JSON: ' + line);
	}
});

server.listen(port, '127.0.0.1', () => {
	console.log('feed listening on http://127.0.0.1:' + port);
});
