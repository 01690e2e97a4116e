-- Stands in for the receipts of the app's private-chat server (loaded into Prosody by
-- tools/chat-server.sh). A client that gets a chat message answers its sender with
-- {"_res":"<_seq of the message>"} (ShowselfService.sendAck); the server hands the sender a receipt
-- {"type":0,"_seq":"<same>"} instead, which ShowselfService takes as "delivered"
-- (MessageRetryManager stops resending it). The server keeps no profiles, so the receipt carries
-- none of the peer's signature/nickname fields.
-- It also keeps the site's blacklist (stubchat.ChatServer.setBlacklist, signed in as "roomserver",
-- sends <blacklist xmlns="jabber:iq:showspace"> with {"uid":…,"blocked":[…]}): a private message
-- between two users of whom one blocked the other is not handed on; its sender gets the refusal
-- {"type":5,"state":-1,"_seq":…,"message":…}, which ShowselfService shows and marks as failed.

local st = require "util.stanza";
local json = require "util.json";
local jid = require "util.jid";

local site_account = "roomserver";
local blocked = {}; -- uid -> { [uid] = true }: whom the user blocked

module:hook("iq-set/self/jabber:iq:showspace:blacklist", function(event)
	local origin, stanza = event.origin, event.stanza;
	local payload = json.decode(stanza.tags[1]:get_text() or "");
	if origin.username ~= site_account or type(payload) ~= "table" or payload.uid == nil then
		origin.send(st.error_reply(stanza, "auth", "forbidden", "only the site hands over a blacklist"));
		return true;
	end
	local set = {};
	for _, uid in ipairs(payload.blocked or {}) do
		set[tostring(math.tointeger(uid) or uid)] = true;
	end
	blocked[tostring(math.tointeger(payload.uid) or payload.uid)] = set;
	origin.send(st.reply(stanza));
	return true;
end);

local function refusal(sender, receiver)
	if (blocked[receiver] or {})[sender] then
		return "对方已将你拉黑，消息发送失败";
	elseif (blocked[sender] or {})[receiver] then
		return "你已将对方拉黑，消息发送失败";
	end
end

local kept_types = { [1] = true, [2] = true, [3] = true, [5] = true, [8] = true }; -- messages ShowselfService keeps

module:hook("pre-message/bare", function(event)
	local origin, stanza = event.origin, event.stanza;
	local body = stanza:get_child("body");
	local payload = body and json.decode(body:get_text() or "");
	if type(payload) ~= "table" then
		return;
	end
	local text = kept_types[tonumber(payload.type)] and payload._seq ~= nil
		and refusal(origin.username, jid.node(stanza.attr.to));
	if text then
		local seq = math.tointeger(payload._seq) or payload._seq;
		origin.send(st.message({ from = stanza.attr.to, to = origin.full_jid, type = "chat" }):tag("body")
			:text(json.encode({ type = 5, state = -1, _seq = tostring(seq), message = text })));
		return true;
	end
	if payload._res == nil or payload.type ~= nil then
		return;
	end
	for i = #body, 1, -1 do body[i] = nil; end
	body:text(json.encode({ type = 0, _seq = tostring(payload._res) }));
end);
