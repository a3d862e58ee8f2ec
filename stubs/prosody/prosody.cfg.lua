-- prosody configuration for the chat's XMPP server in runs and tests (see start.sh)
run_as_root = true
daemonize = true
pidfile = "@DATA@/prosody.pid"
data_path = "@DATA@"
log = { info = "@DATA@/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = {}
modules_enabled = { "roster", "saslauth", "disco", "register", "presence", "message", "iq", "ping", "vcard", "private" }
modules_disabled = { "s2s", "tls" }
authentication = "internal_plain"
allow_registration = true
min_seconds_between_registrations = 0
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
VirtualHost "zzidc"
