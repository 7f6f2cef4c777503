/*
 * Accepts one image or video part of up to 5 MiB and stores it under a random 16-character name
 * plus the sent extension or a default. It serves the file back with thumbnail suffixes stripped
 * and answers unsafe names with 404.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** POST /upload (multipart part "myfile", as HttpEngine.uploadFile sends it) and GET /upload/files/NAME. */
final class UploadApi {
    static final int MAX_BYTES = 5 * 1024 * 1024;
    private static final Pattern EXT = Pattern.compile(".*(\\.[A-Za-z0-9]{1,5})");
    private static final Pattern SAFE_NAME = Pattern.compile("[A-Za-z0-9]+\\.[A-Za-z0-9]{1,5}");

    private UploadApi() { }

    static void register(BackendServer s) {
        s.route("/upload", UploadApi::upload);
        s.route("/upload/files/*", UploadApi::file);
    }

    /** Needs no session (the app sends only "Cookie: JSESSIONID=123" here). data = UploadImg {urls}. */
    static Object upload(Call c) throws Exception {
        Multipart.Part p = c.part("myfile");
        if (p == null || p.data.length == 0) throw c.fail(Codes.UPLOAD_EMPTY, "no file in part \"myfile\"");
        if (p.data.length > MAX_BYTES) throw c.fail(Codes.UPLOAD_TOO_LARGE, "file larger than 5 MiB");
        String type = p.contentType == null ? "" : p.contentType.split(";")[0].trim().toLowerCase();
        if (!type.startsWith("image/") && !type.startsWith("video/")) {
            throw c.fail(Codes.UPLOAD_TYPE_ILLEGAL, "only image/* or video/* files");
        }
        Matcher m = EXT.matcher(p.filename == null ? "" : p.filename);
        String name = c.state().token().substring(0, 16) + (m.matches() ? m.group(1).toLowerCase()
                : type.startsWith("image/") ? ".jpg" : ".mp4");
        c.state().addUpload(name, type, p.data);
        return c.ok(Json.obj("urls", Collections.singletonList(c.baseUrl() + "/upload/files/" + name)));
    }

    /** NAME!cWxH (the app's thumbnail of an image, e.g. a head photo) is answered with the image itself. */
    static Object file(Call c) throws Exception {
        String name = c.path().substring("/upload/files/".length()).replaceFirst("!c\\d+x\\d+$", "");
        String type = SAFE_NAME.matcher(name).matches() ? c.state().uploadType(name) : null;
        return type == null ? Reply.raw(404, "text/plain; charset=UTF-8", "not found\n".getBytes(StandardCharsets.UTF_8))
                : Reply.raw(200, type, Files.readAllBytes(c.state().uploadDir().resolve(name)));
    }
}
