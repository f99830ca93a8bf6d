// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/registrar_base, a base
// (cash float) of bseVlor named bseNmbre on the day bseFcha (RegisterBaseFragment).
package backend;

import com.google.gson.JsonObject;

public class RegistrarBase implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/registrar_base";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        State.Base b = new State.Base();
        try {
            b.valor = Double.parseDouble(req.param("bseVlor").trim());
            b.fecha = java.util.Objects.requireNonNull(State.fecha(req.param("bseFcha")));
        } catch (RuntimeException e) {
            throw new Refused("Valor o fecha de la base no válidos");
        }
        b.id = s.nextId(s.bases);
        b.usuarioId = req.usuario.id;
        b.empresaId = req.usuario.empresaId;
        b.nombre = req.param("bseNmbre");
        s.bases.add(b);
        return Wire.ok("Base registrada");
    }
}
