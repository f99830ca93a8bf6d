// Stand-in for the app's backend (tests and the start command): ws_usuario/v1/subirImagen, keeps an
// uploaded photo (imagen = Base64 of the file) under the name the app gives it (nombre), the name it then
// saves as the client's or reference's photo (prsna_cmpo_3). Backend serves it at crm.api/recurso?archivo=.
package backend;

import com.google.gson.JsonObject;

import java.util.Base64;

public class SubirImagen implements Endpoint {

    public static final String PATH = "ws_usuario/v1/subirImagen";

    @Override
    public JsonObject answer(Request req) {
        String nombre = req.param("nombre"), imagen = req.param("imagen");
        if (nombre == null || nombre.trim().isEmpty() || imagen == null || imagen.isEmpty())
            throw new Refused("Falta la imagen o su nombre");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(imagen);
        } catch (IllegalArgumentException e) {
            throw new Refused("La imagen no está en Base64");
        }
        req.state.imagenes.put(nombre.trim(), bytes);
        JsonObject o = Wire.ok("Imagen almacenada");
        o.addProperty("nombre", nombre.trim());
        return o;
    }
}
