// Stand-in for the app's backend (tests and the start command): ws_usuario/v1/subirImagen, keeps an
// uploaded image in state.imagenes under its file name. The product form sends
// imagen = {"name": <file name>, "base64": <image>}; the client and reference forms send imagen = Base64
// of the file and its name in nombre, the name they then save as the photo (prsna_cmpo_3).
// Backend serves the images at crm.api/recurso?archivo=<name>.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Base64;

public class SubirImagen implements Endpoint {

    public static final String PATH = "ws_usuario/v1/subirImagen";

    @Override
    public JsonObject answer(Request req) {
        String nombre = req.param("nombre"), imagen = req.param("imagen");
        if (imagen != null && imagen.trim().startsWith("{")) {
            try {
                JsonObject json = JsonParser.parseString(imagen).getAsJsonObject();
                nombre = json.get("name").getAsString();
                imagen = json.get("base64").getAsString();
            } catch (RuntimeException e) {
                throw new Refused("La imagen no es válida");
            }
        }
        if (nombre == null || nombre.trim().isEmpty() || imagen == null || imagen.isEmpty())
            throw new Refused("Falta la imagen o su nombre");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(imagen);
        } catch (IllegalArgumentException e) {
            throw new Refused("La imagen no está en Base64");
        }
        req.state.imagenes.put(nombre.trim(), bytes);
        JsonObject o = Wire.ok("Imagen " + nombre.trim() + " guardada");
        o.addProperty("nombre", nombre.trim());
        return o;
    }
}
