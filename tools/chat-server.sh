#!/usr/bin/env bash
# Starts or stops the app's chat server on this machine: Debian's Prosody (apt-get install prosody)
# on 127.0.0.1:15222, domain 127.0.0.1, with the stand-ins stubs/stubchat/mod_showspace.lua (rooms)
# and mod_chatreceipt.lua (private-chat receipts). It offers TLS (the app's connections require it)
# with a self-signed certificate for 127.0.0.1, made in $RUN/certs at the first start.
# Accounts are kept in memory while it runs; stubchat.ChatServer.register creates or resets them.
# Usage: tools/chat-server.sh [start|stop]   (CHAT_PORT and CHAT_RUN_DIR may override the defaults)
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$(pwd)
PORT=${CHAT_PORT:-15222}
RUN=${CHAT_RUN_DIR:-/tmp/showself-chat-$PORT}

listening() { (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; }

case "${1:-start}" in
start)
  mkdir -p "$RUN"
  exec 9>"$RUN/start.lock"
  flock 9
  if listening; then exit 0; fi
  command -v prosody >/dev/null || { echo "prosody is not installed (apt-get install prosody)" >&2; exit 1; }
  mkdir -p "$RUN/data" "$RUN/certs"
  if [ ! -f "$RUN/certs/chat.crt" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=127.0.0.1" \
      -keyout "$RUN/certs/chat.key" -out "$RUN/certs/chat.crt" 2>/dev/null
  fi
  cat > "$RUN/prosody.cfg.lua" <<EOF
run_as_root = true
pidfile = "$RUN/prosody.pid"
data_path = "$RUN/data"
plugin_paths = { "$ROOT/stubs/stubchat" }
log = { { levels = { min = "info" }, to = "file", filename = "$RUN/prosody.log" } }
interfaces = { "127.0.0.1" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { $PORT }
modules_enabled = { "roster"; "saslauth"; "tls"; "disco"; "ping"; "register"; "showspace"; "chatreceipt" }
modules_disabled = { "s2s"; "s2s_auth_certs" }
ssl = { key = "$RUN/certs/chat.key"; certificate = "$RUN/certs/chat.crt" }
authentication = "internal_hashed"
storage = "memory"
allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
VirtualHost "127.0.0.1"
EOF
  setsid nohup prosody -F --config "$RUN/prosody.cfg.lua" > "$RUN/stdout.log" 2>&1 < /dev/null 9>&- &
  for _ in $(seq 1 100); do
    if listening; then exit 0; fi
    sleep 0.1
  done
  echo "chat server did not start; see $RUN/prosody.log and $RUN/stdout.log" >&2
  exit 1
  ;;
stop)
  if [ -f "$RUN/prosody.pid" ]; then kill "$(cat "$RUN/prosody.pid")" 2>/dev/null || true; rm -f "$RUN/prosody.pid"; fi
  ;;
*)
  echo "usage: $0 [start|stop]" >&2; exit 2
  ;;
esac
