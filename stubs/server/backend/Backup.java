// Stand-in for the app's backend (tests and the start command): ws_backup/v1/backup, the drawer's
// "Copia de seguridad" (administrator). The request carries only the login triple: the replacement
// keeps a record of the backup of the user's company (who, when, how many clients) and answers the
// mensaje the app shows.
package backend;

import com.google.gson.JsonObject;

public class Backup implements Endpoint {

    public static final String PATH = "ws_backup/v1/backup";

    @Override
    public JsonObject answer(Request req) {
        State.Copia c = new State.Copia();
        c.usuarioId = req.usuario.id;
        c.empresaId = req.empresa.id;
        c.fecha = System.currentTimeMillis();
        c.clientes = req.state.clientesDe(req.usuario).size();
        req.state.copias.add(c);
        return Wire.ok("Copia de seguridad de " + req.empresa.nombre + " guardada: " + c.clientes + " clientes");
    }
}
