-- Stands in for the receipts of the app's private-chat server (loaded into Prosody by
-- tools/chat-server.sh). A client that gets a chat message answers its sender with
-- {"_res":"<_seq of the message>"} (ShowselfService.sendAck); the server hands the sender a receipt
-- {"type":0,"_seq":"<same>"} instead, which ShowselfService takes as "delivered"
-- (MessageRetryManager stops resending it). The server keeps no profiles, so the receipt carries
-- none of the peer's signature/nickname fields.

local json = require "util.json";

module:hook("pre-message/bare", function(event)
	local stanza = event.stanza;
	local body = stanza:get_child("body");
	local payload = body and json.decode(body:get_text() or "");
	if type(payload) ~= "table" or payload._res == nil or payload.type ~= nil then
		return;
	end
	for i = #body, 1, -1 do body[i] = nil; end
	body:text(json.encode({ type = 0, _seq = tostring(payload._res) }));
end);
