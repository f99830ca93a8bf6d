// Stand-in for the app's backend (tests and the start command): ws_solicitud/v1/registrar_gasto, an
// expense of gstoVlor of the expense type named gstoNmbre, today, by the user; answers the expenses of
// fechaDesde..fechaHasta (ExpenseDetailFragment).
package backend;

import com.google.gson.JsonObject;

import java.time.LocalDate;

public class RegistrarGasto implements Endpoint {

    public static final String PATH = "ws_solicitud/v1/registrar_gasto";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        State.Gasto g = new State.Gasto();
        String nombre = req.param("gstoNmbre") == null ? "" : req.param("gstoNmbre").trim();
        for (State.Tipo t : s.tiposGasto) if (t.nombre.equalsIgnoreCase(nombre)) g.tipoGastoId = t.id;
        if (g.tipoGastoId == 0) throw new Refused("El tipo de gasto '" + nombre + "' no existe");
        try {
            g.valor = Double.parseDouble(req.param("gstoVlor").trim());
        } catch (RuntimeException e) {
            throw new Refused("Valor del gasto no válido");
        }
        g.id = s.nextId(s.gastos);
        g.usuarioId = req.usuario.id;
        g.empresaId = req.usuario.empresaId;
        g.fecha = LocalDate.now();
        s.gastos.add(g);
        JsonObject o = Wire.ok("Gasto registrado");
        o.add("gastos", Gastos.lista(req));
        return o;
    }
}
