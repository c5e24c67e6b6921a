/*
 * Stand-in for the outside services, one HTTP server on loopback. POST /apiv2/app/upload (app
 * distribution): multipart `_api_key` and `file`; keeps the file under its SHA-1 and replies its
 * download path and QR address in `data`, or an error without `data` when the key is empty.
 * POST /open-apis/bot/v2/hook/* (chat webhook): parses the JSON message, keeps and prints its text.
 * Any other path (object storage): PUT stores the bytes, GET returns them.
 */
package stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.util.regex.Pattern

class StandInServer {
    final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.loopbackAddress, 0), 0)
    final Map<String, byte[]> objects = Collections.synchronizedMap([:])
    final List<Map> messages = Collections.synchronizedList([])

    /** Starts a server and points the upload and webhook settings at it. */
    StandInServer() {
        server.createContext('/apiv2/app/upload') { upload(it) }
        server.createContext('/open-apis/bot/v2/hook/') { hook(it) }
        server.createContext('/') { storage(it) }
        server.start()
        System.setProperty('standin.url', url)
        System.setProperty('pyger.uploadUrl', url + '/apiv2/app/upload')
        System.setProperty('fs.hookUrl', url + '/open-apis/bot/v2/hook/local')
    }

    String getUrl() {
        "http://127.0.0.1:${server.address.port}"
    }

    private void upload(HttpExchange ex) {
        // ISO-8859-1 maps each byte to one char, so the file's bytes come back unchanged.
        String body = new String(ex.requestBody.bytes, 'ISO-8859-1')
        String boundary = (ex.requestHeaders.getFirst('Content-Type') =~ /boundary=(\S+)/)[0][1]
        Map<String, byte[]> parts = [:]
        body.split(Pattern.quote('--' + boundary)).each { String part ->
            def name = part =~ /name="([^"]*)"[^\r]*\r\n(?:[^\r]+\r\n)*\r\n/
            if (name.find()) {
                parts[name.group(1)] = part.substring(name.end(), part.length() - 2).getBytes('ISO-8859-1')
            }
        }
        if (!parts['_api_key'] || parts['file'] == null) {
            reply(ex, 200, [code: 1002, message: '_api_key or file missing'])
            return
        }
        String shortcut = parts['file'].sha256().take(8)
        objects['/' + shortcut] = parts['file']
        reply(ex, 200, [code: 0, data: [buildShortcutUrl: shortcut, buildQRCodeURL: "$url/qrcode/$shortcut".toString()]])
    }

    private void hook(HttpExchange ex) {
        Map message = new Gson().fromJson(new String(ex.requestBody.bytes, 'UTF-8'), Map)
        messages << [msg_type: message.msg_type, text: message.content.text]
        println("[webhook] ${message.msg_type}: ${message.content.text}")
        reply(ex, 200, [code: 0, msg: 'success'])
    }

    private void storage(HttpExchange ex) {
        String path = ex.requestURI.path
        if (ex.requestMethod == 'PUT') {
            objects[path] = ex.requestBody.bytes
            reply(ex, 200, [path: path])
        } else if (objects.containsKey(path)) {
            ex.sendResponseHeaders(200, objects[path].length)
            ex.responseBody.withCloseable { it.write(objects[path]) }
        } else {
            reply(ex, 404, [message: 'not found: ' + path])
        }
    }

    private static void reply(HttpExchange ex, int status, Map json) {
        byte[] bytes = new Gson().toJson(json).getBytes('UTF-8')
        ex.sendResponseHeaders(status, bytes.length)
        ex.responseBody.withCloseable { it.write(bytes) }
    }
}
