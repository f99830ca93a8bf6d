// Stand-in for the app's backend (tests and the start command): ws_lista/v1/bases, the company's bases (cash
// floats) registered, newest first (BasesFragment).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

public class Bases implements Endpoint {

    public static final String PATH = "ws_lista/v1/bases";

    @Override
    public JsonObject answer(Request req) {
        JsonObject o = Wire.ok("Bases");
        o.add("bases", lista(req));
        return o;
    }

    static JsonArray lista(Request req) {
        State s = req.state;
        List<State.Base> bases = s.deEmpresa(s.bases, req.empresa);
        bases.sort(Comparator.comparing((State.Base b) -> b.fecha).thenComparingInt(b -> b.id).reversed());
        return Wire.array(bases, b -> Wire.base(s, b));
    }
}
