// Stand-in for the app's backend (tests and the start command): ws_pedido/v1/registrar_producto, saves
// the product prdctoId (a new one when no product has that id) with its references, image name and its
// prices per price list (tipoClienteProducto, the app's rows {numero: list id, descripcion: list name,
// monto: price}); eliminar "S" deletes it. An existing product saved with its code, characteristics or
// image empty keeps the stored ones. Answers the product's prices (RegistrarProductoFragment).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class RegistrarProducto implements Endpoint {

    public static final String PATH = "ws_pedido/v1/registrar_producto";

    @Override
    public JsonObject answer(Request req) {
        State s = req.state;
        State.Producto p = Producto.producto(req, req.param("prdctoId"));
        if ("S".equals(req.param("eliminar"))) {
            if (p == null) throw new Refused("El producto no existe");
            s.productos.remove(p);
            p.precios.clear();
            return Producto.precios(s, p, "Producto eliminado");
        }
        String referencia = req.param("prdctoRfrncia") == null ? "" : req.param("prdctoRfrncia").trim();
        if (referencia.isEmpty()) throw new Refused("La referencia es requerida");
        List<State.Precio> precios = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(req.param("tipoClienteProducto")).getAsJsonArray()) {
                JsonObject fila = e.getAsJsonObject();
                State.Precio precio = new State.Precio();
                for (State.Tipo t : s.deEmpresa(s.tiposCliente, req.empresa))
                    if (fila.has("numero") ? fila.get("numero").getAsInt() == t.id : t.nombre.equals(fila.get("descripcion").getAsString()))
                        precio.tipoClienteId = t.id;
                if (precio.tipoClienteId == 0) throw new Refused("La lista de precios " + fila + " no existe");
                precio.valor = fila.get("monto").getAsDouble();
                precios.add(precio);
            }
        } catch (Refused r) {
            throw r;
        } catch (RuntimeException e) {
            throw new Refused("Precios no válidos");
        }
        if (p == null) {
            p = new State.Producto();
            p.id = s.nextId(s.productos);
            p.empresaId = req.usuario.empresaId;
            s.productos.add(p);
        }
        p.referencia = referencia;
        String codigo = req.param("prdctoRfrncia1"), caracteristicas = req.param("prdctoCrctrstcas");
        if (p.codigo == null || codigo != null && !codigo.isEmpty()) p.codigo = codigo;
        if (p.caracteristicas == null || caracteristicas != null && !caracteristicas.isEmpty()) p.caracteristicas = caracteristicas;
        String imagen = req.param("prdctoRfrncia3");
        if (imagen != null && !imagen.isEmpty()) p.imagen = imagen;
        p.precios = precios;
        return Producto.precios(s, p, "Producto " + p.referencia + " guardado");
    }
}
