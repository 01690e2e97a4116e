-- Stands in for the live-room chat server ("showspace") that the app's rooms talk to through
-- com.alsania.show.connector.OpenfireConnector, as a Prosody module (loaded by
-- tools/chat-server.sh). A room client sends IQ set <request xmlns="jabber:iq:showspace"> with a
-- JSON payload whose "type" says what it is; the reply carries {"status":{"statuscode":0}} and
-- what the room sends on is pushed to the room's members as <message> bodies of JSON:
--   104 enter: the session joins room "roomid"; the entry is pushed to everyone in the room, with
--   the effect of the vehicle the user has in use, if any (the site's, below).
--   109 heartbeat: answered.
--   any other type (106/107 chat, 221 live status, ...): pushed to the room, a 107 with subtype 2
--   (private) only to its sender and to "to_uid"; 221 gets liveStatus/liveType as the room reads.
-- The site (stubserver.RoomPaths and, through stubchat.ChatServer.pushToRoom, stubserver.HostPaths,
-- signed in as "roomserver") pushes what it sends into a room, e.g. a paid fly-screen or the course
-- of a PK (type 234) and its punishment prop (3009/3010), the same way without being in the room.
-- As a user enters a room the site hands over the effect of the vehicle the user has in use
-- (stubchat.ChatServer.setVehicleEffect: <vehicle xmlns="jabber:iq:showspace"> with
-- {"uid":…,"animation":"<effect package's address, empty for none>"}).
-- Pushed messages name the message templates the app shows them with ("templates", rows of the
-- resource table messageTemplates that stubserver.RoomPaths adds): an entry (and its vehicle's
-- effect), a public or private chat line.
-- A session that goes away leaves its room, which gets a 103 exit.
-- It also stands in for the site's account sync: registering a name that exists sets its password
-- anew (stubchat.ChatServer.register), so a user's chat password follows the site's.

local st = require "util.stanza";
local json = require "util.json";

local xmlns_showspace = "jabber:iq:showspace";

local site_account = "roomserver"; -- the site's own account (stubserver.RoomPaths): may push to any room
local rooms = {};     -- roomid -> { [full jid] = uid }
local member_of = {}; -- full jid -> roomid
local last_msgid = 0;
local vehicle_effects = {}; -- uid -> the effect of the vehicle the user has in use

local function send_to(full_jid, payload)
	module:send(st.message({ from = module.host, to = full_jid }):tag("body"):text(json.encode(payload)));
end

local function with_templates(payload)
	if payload.templates == nil then
		local msg_type = tonumber(payload.type);
		if msg_type == 104 then
			payload.templates = { "roomEnter" };
			local effect = vehicle_effects[tonumber(payload.uid)];
			if effect then
				payload.templates[2] = "roomEnterEffect";
				payload.vehicleAnimation = effect;
			end
		elseif msg_type == 107 and tonumber(payload.subtype) == 2 then
			payload.templates = { "roomPrivateChatFromUid", "roomPrivateChatToUid" };
		elseif msg_type == 107 then
			payload.templates = { "roomPublicChat" };
		end
	end
	return payload;
end

local function push(roomid, payload, only_uids)
	with_templates(payload);
	for full_jid, uid in pairs(rooms[roomid] or {}) do
		if not only_uids or only_uids[uid] then
			send_to(full_jid, payload);
		end
	end
end

local function leave(full_jid)
	local roomid = member_of[full_jid];
	if not roomid then return; end
	member_of[full_jid] = nil;
	local uid = rooms[roomid][full_jid];
	rooms[roomid][full_jid] = nil;
	if next(rooms[roomid]) == nil then
		rooms[roomid] = nil;
	else
		push(roomid, { type = 103, uid = uid, roomid = roomid });
	end
end

local function reply(origin, stanza, result)
	origin.send(st.reply(stanza):tag("request", { xmlns = xmlns_showspace }):text(json.encode(result)));
end

module:hook("iq-set/self/"..xmlns_showspace..":request", function(event)
	local origin, stanza = event.origin, event.stanza;
	local payload = json.decode(stanza.tags[1]:get_text() or "");
	if type(payload) ~= "table" or not tonumber(payload.type) then
		origin.send(st.error_reply(stanza, "modify", "bad-request", "payload is not a JSON object with a type"));
		return true;
	end
	local full_jid = origin.full_jid;
	local msg_type, roomid = tonumber(payload.type), tonumber(payload.roomid);

	if msg_type == 104 then
		if not roomid then
			reply(origin, stanza, { type = 104, status = { statuscode = -1, message = "no roomid" } });
			return true;
		end
		if member_of[full_jid] ~= roomid then leave(full_jid); end
		rooms[roomid] = rooms[roomid] or {};
		rooms[roomid][full_jid] = tonumber(payload.uid);
		member_of[full_jid] = roomid;
		reply(origin, stanza, { type = 104, roomid = roomid, status = { statuscode = 0, message = "" } });
		push(roomid, payload);
	elseif msg_type == 109 then
		reply(origin, stanza, { type = 109, roomid = roomid, status = { statuscode = 0, message = "" } });
	else
		if not roomid or (member_of[full_jid] ~= roomid and origin.username ~= site_account) then
			reply(origin, stanza, { type = msg_type, status = { statuscode = -1, message = "not in room" } });
			return true;
		end
		last_msgid = last_msgid + 1;
		reply(origin, stanza, { type = msg_type, roomid = roomid, msgid = last_msgid, status = { statuscode = 0, message = "" } });
		if msg_type == 221 then
			-- the host's start (status 3) carries live_status; a stop (status 4) leaves the room not live (2), as the site says it
			payload.liveStatus = tonumber(payload.status) == 3 and tonumber(payload.live_status) or 2;
			payload.liveType = 1;
		end
		if msg_type == 107 and tonumber(payload.subtype) == 2 then
			push(roomid, payload, { [tonumber(payload.from_uid) or -1] = true, [tonumber(payload.to_uid) or -1] = true });
		else
			push(roomid, payload);
		end
	end
	return true;
end);

module:hook("iq-set/self/"..xmlns_showspace..":vehicle", function(event)
	local origin, stanza = event.origin, event.stanza;
	local payload = json.decode(stanza.tags[1]:get_text() or "");
	if origin.username ~= site_account or type(payload) ~= "table" or not tonumber(payload.uid) then
		origin.send(st.error_reply(stanza, "auth", "forbidden", "only the site hands over a vehicle"));
		return true;
	end
	vehicle_effects[tonumber(payload.uid)] = payload.animation ~= "" and payload.animation or nil;
	origin.send(st.reply(stanza));
	return true;
end);

module:hook("resource-unbind", function(event)
	leave(event.session.full_jid);
end);

module:hook("user-registering", function(user)
	user.allow_reset = user.username;
end);
