/*
 * Stand-in for the outside services, one HTTP server on this machine's loopback address:
 * - POST /apiv2/app/upload, the app-distribution upload: multipart `_api_key` and `file`; stores
 *   the file and replies JSON whose data holds its short download path and QR code address, both
 *   made from the file's SHA-1, or an error reply without data when the key is empty;
 * - POST /open-apis/bot/v2/hook/<token>, the chat webhook: parses the JSON message, keeps and
 *   prints its msg_type and text, replies success;
 * - any other path, object storage: PUT stores the bytes under the path, GET returns them.
 */
package stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.nio.charset.StandardCharsets
import java.security.MessageDigest

class StandInServer {
    final HttpServer server
    final Map<String, byte[]> objects = Collections.synchronizedMap([:])
    final List<Map> messages = Collections.synchronizedList([])
    private final Gson gson = new Gson()

    StandInServer(int port) {
        server = HttpServer.create(new InetSocketAddress(InetAddress.loopbackAddress, port), 0)
        server.createContext('/apiv2/app/upload') { upload(it) }
        server.createContext('/open-apis/bot/v2/hook/') { hook(it) }
        server.createContext('/') { storage(it) }
        server.start()
    }

    /** Starts a server and points the upload and webhook settings at it. */
    static StandInServer start(int port = 0) {
        def server = new StandInServer(port)
        System.setProperty('standin.url', server.url)
        System.setProperty('pyger.uploadUrl', server.url + '/apiv2/app/upload')
        System.setProperty('fs.hookUrl', server.url + '/open-apis/bot/v2/hook/local')
        server
    }

    String getUrl() {
        "http://${server.address.hostString}:${server.address.port}"
    }

    void stop() {
        server.stop(0)
    }

    private void upload(HttpExchange ex) {
        Map<String, byte[]> parts = multipart(ex)
        String key = new String(parts['_api_key'] ?: new byte[0], StandardCharsets.UTF_8)
        if (key.isEmpty() || parts['file'] == null) {
            reply(ex, 200, [code: 1002, message: key.isEmpty() ? '_api_key not found' : 'file not found'])
            return
        }
        String shortcut = MessageDigest.getInstance('SHA-1').digest(parts['file']).encodeHex().toString().take(8)
        objects['/' + shortcut] = parts['file']
        reply(ex, 200, [code: 0, message: '', data: [buildKey: shortcut, buildShortcutUrl: shortcut,
                buildFileSize: parts['file'].length, buildQRCodeURL: "${url}/qrcode/${shortcut}".toString()]])
    }

    /** The form fields of a multipart/form-data body, by name. */
    private static Map<String, byte[]> multipart(HttpExchange ex) {
        def boundary = ex.requestHeaders.getFirst('Content-Type') =~ /boundary=(\S+)/
        Map<String, byte[]> parts = [:]
        if (!boundary.find()) {
            return parts
        }
        // ISO-8859-1 maps each byte to one char, so the file's bytes come back unchanged.
        String body = new String(ex.requestBody.bytes, StandardCharsets.ISO_8859_1)
        body.split(java.util.regex.Pattern.quote('--' + boundary.group(1))).each { String part ->
            int headEnd = part.indexOf('\r\n\r\n')
            def name = part =~ /name="([^"]*)"/
            if (headEnd >= 0 && name.find()) {
                parts[name.group(1)] = part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1)
            }
        }
        parts
    }

    private void hook(HttpExchange ex) {
        Map message
        try {
            message = gson.fromJson(new String(ex.requestBody.bytes, StandardCharsets.UTF_8), Map)
        } catch (Exception e) {
            reply(ex, 400, [code: 9499, msg: 'Bad Request: ' + e.message])
            return
        }
        messages << [msg_type: message?.msg_type, text: message?.content?.text]
        println("[webhook] ${message?.msg_type}: ${message?.content?.text}")
        reply(ex, 200, [code: 0, msg: 'success'])
    }

    private void storage(HttpExchange ex) {
        String path = ex.requestURI.path
        if (ex.requestMethod == 'PUT') {
            objects[path] = ex.requestBody.bytes
            reply(ex, 200, [path: path, size: objects[path].length])
        } else if (ex.requestMethod == 'GET' && objects.containsKey(path)) {
            ex.sendResponseHeaders(200, objects[path].length)
            ex.responseBody.withCloseable { it.write(objects[path]) }
        } else {
            reply(ex, 404, [code: 404, message: 'not found: ' + path])
        }
    }

    private void reply(HttpExchange ex, int status, Map json) {
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8)
        ex.responseHeaders.add('Content-Type', 'application/json; charset=utf-8')
        ex.sendResponseHeaders(status, bytes.length)
        ex.responseBody.withCloseable { it.write(bytes) }
    }
}
