-- The game's Lua side of the SDK bridge. Calls go out through ejoysdk_native with their
-- parameters as JSON text; answers come back through ejoysdk_callback: an async call's answer
-- reaches the function that made the call, by callback id, and every other event (APP_EVENT,
-- WEBVIEW_EVENT, GOOGLE_LOGIN_EVENT, ...) reaches the handler set for its type with ejoysdk.on.
ejoysdk = { callbacks = {}, next_id = 1, handlers = {} }

function ejoysdk.async_call(call_type, params, callback, chunk)
  local id = ejoysdk.next_id
  ejoysdk.next_id = id + 1
  ejoysdk.callbacks[id] = callback
  ejoysdk_native.async_call(call_type, id, params, chunk)
  return id
end

function ejoysdk.sync_call(call_type, params, chunk)
  return ejoysdk_native.sync_call(call_type, params, chunk)
end

function ejoysdk.invoke(call_type, params, chunk)
  ejoysdk_native.invoke(call_type, params, chunk)
end

function ejoysdk.on(cb_type, handler)
  ejoysdk.handlers[cb_type] = handler
end

function ejoysdk_callback(cb_type, cbid, msg, chunk)
  if cb_type == "ASYNC_CALL" then
    local callback = ejoysdk.callbacks[cbid]
    ejoysdk.callbacks[cbid] = nil
    if callback then callback(msg, chunk) end
  elseif ejoysdk.handlers[cb_type] then
    ejoysdk.handlers[cb_type](cbid, msg, chunk)
  end
end

return "ejoysdk loaded"
