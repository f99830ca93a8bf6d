// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/eliminar_gasto, removes
// the expense gstoId (a collector only his own) and answers the expenses of fechaDesde..fechaHasta
// (ExpenseDetailFragment).
package backend;

import com.google.gson.JsonObject;

public class EliminarGasto implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/eliminar_gasto";

    @Override
    public JsonObject answer(Request req) {
        req.state.gastos.remove(Gastos.gasto(req));
        JsonObject o = Wire.ok("Gasto eliminado");
        o.add("gastos", Gastos.lista(req));
        return o;
    }
}
