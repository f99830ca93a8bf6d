// Stand-in for the app's backend (tests and the start command): ws_usuario/v1/subirImagen, an image
// sent as imagen = {"name": <file name>, "base64": <image>} (RegistrarProductoFragment), kept in
// state.imagenes under its name.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Base64;

public class SubirImagen implements Endpoint {

    public static final String PATH = "ws_usuario/v1/subirImagen";

    @Override
    public JsonObject answer(Request req) {
        JsonObject imagen;
        try {
            imagen = JsonParser.parseString(req.param("imagen")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Refused("La imagen no es válida");
        }
        if (!imagen.has("name") || !imagen.has("base64")) throw new Refused("La imagen no es válida");
        String name = imagen.get("name").getAsString();
        req.state.imagenes.put(name, Base64.getMimeDecoder().decode(imagen.get("base64").getAsString()));
        return Wire.ok("Imagen " + name + " guardada");
    }
}
