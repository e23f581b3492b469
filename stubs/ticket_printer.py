#!/usr/bin/env python3
"""Stand-in for the network ticket printer (raw TCP, as on port 9100), which can't be had here.

Listens on 127.0.0.1 at the port given on the command line and writes out each ticket it
receives: the bytes of one connection, up to its close, as text.
"""
import socketserver
import sys


class Ticket(socketserver.StreamRequestHandler):
    def handle(self):
        text = self.rfile.read().decode("utf-8", "replace")
        print(f"----- ticket from {self.client_address[0]} -----\n{text}", flush=True)


if __name__ == "__main__":
    with socketserver.TCPServer(("127.0.0.1", int(sys.argv[1])), Ticket) as server:
        print(f"ticket printer stand-in on 127.0.0.1:{sys.argv[1]}", flush=True)
        server.serve_forever()
