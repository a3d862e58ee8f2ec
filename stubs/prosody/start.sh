#!/usr/bin/env bash
# Starts Debian's prosody as the chat's XMPP server (domain zzidc on 127.0.0.1:5222) for the
# replacement backend, the start command and the tests; its data lives under target/prosody.
set -e
cd "$(dirname "$0")/../.."
mkdir -p target/prosody
sed "s|@DATA@|$PWD/target/prosody|" stubs/prosody/prosody.cfg.lua > target/prosody/prosody.cfg.lua
prosodyctl stop >/dev/null 2>&1 || true
prosodyctl --config target/prosody/prosody.cfg.lua stop >/dev/null 2>&1 || true
prosody --config target/prosody/prosody.cfg.lua -D
for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0; sleep 0.2; done
echo "prosody did not start" >&2; exit 1
