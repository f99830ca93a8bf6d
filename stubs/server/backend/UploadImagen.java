// Stand-in for the app's backend (tests and the start command): ws_usuario/v1/upload/imagen/, the
// multipart upload of a user photo (part "profile_img", RegistroUsuarioFragment). The app sends no
// login triple here; the answer is the plain text name the photo is kept under, which the app then
// sends as the user's photo (prsna_cmpo_3).
package backend;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UploadImagen {

    public static final String PATH = "ws_usuario/v1/upload/imagen/";

    private UploadImagen() {
    }

    /** Keeps the file of the multipart body in state.imagenes and returns its name, or Refused. */
    public static String store(State state, String contentType, byte[] body) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) throw new Refused("Se esperaba un cuerpo multipart");
        // ISO-8859-1 maps each byte to one char, so indices in the text are indices in the body
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"profile_img\"");
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n--" + boundary.group(1), start);
        if (part < 0 || start < 4 || end < 0) throw new Refused("Falta la imagen (profile_img)");
        Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(text.substring(part, start));
        String name = "usuario_" + (state.imagenes.size() + 1) + "_" + (file.find() ? file.group(1) : "foto");
        state.imagenes.put(name, Arrays.copyOfRange(body, start, end));
        return name;
    }
}
