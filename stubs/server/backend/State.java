// Stand-in for the app's backend (tests and the start command): the server's data, held in memory,
// loaded from stubs/server/seed.json. Plain public fields; tests read them to check what the server holds.
package backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

public class State {

    /** System property naming the seed file; default is relative to the working directory. */
    public static final String SEED_PROPERTY = "backend.seed";
    public static final String DEFAULT_SEED = "stubs/server/seed.json";

    public Empresa empresa;
    public List<Rol> roles = new ArrayList<>();
    public List<Usuario> usuarios = new ArrayList<>();
    public List<Ruta> rutas = new ArrayList<>();
    public List<Tipo> tiposCliente = new ArrayList<>();
    public List<ModalidadPago> modalidadesPago = new ArrayList<>();
    public List<Tipo> valorizadores = new ArrayList<>();
    public List<Tipo> tiposSolicitud = new ArrayList<>();
    public List<Tipo> tiposNota = new ArrayList<>();
    public List<Tipo> tiposAdicional = new ArrayList<>();
    public List<Tipo> tiposGasto = new ArrayList<>();
    public List<OrigenTransaccion> origenesTransaccion = new ArrayList<>();
    public List<Ordenador> ordenadores = new ArrayList<>();
    public List<Menu> menus = new ArrayList<>();
    public List<Cliente> clientes = new ArrayList<>();
    public List<Favorito> favoritos = new ArrayList<>();

    public static class Empresa {
        public int id;
        public String slug;
        public String nombre;
        /** Theme colours, hex without '#' (the app prepends it). */
        public String color, color2, color3, color4, color5;
        /** Hide the collected amounts from collectors (emprsaOcltarCbro). */
        public boolean ocultarCobro;

        /** Licence flag the app reads as emprsaFrzarPrpgnda ("licencia vencida"): always expired, not seedable. */
        public boolean licenciaVencida() {
            return true;
        }
    }

    public static class Rol {
        public int id;
        public String nombre;
    }

    public static class Usuario {
        public int id;
        public String usuario;
        /** Plain password; the app sends it AES-encrypted (see Auth). */
        public String clave;
        public int rolId;
        public boolean activo = true;
        public String nombres, apellidos, identificacion, correo, celular, telefono, direccion, departamento;
        /** Avatar file name (prsnaCmpo3). */
        public String foto;
        /** Routes the user works; role 1 (administrator) works all of them. */
        public List<Integer> rutas = new ArrayList<>();
    }

    public static class Ruta {
        public int id;
        public String nombre;
    }

    /** Plain catalogue entry: client types, valuators, request/note/additional/expense types. */
    public static class Tipo {
        public int id;
        public String nombre;
        public int orden;
    }

    public static class ModalidadPago {
        public int id;
        public String nombre;
        public int dias;
        public int orden;
    }

    public static class OrigenTransaccion {
        public int id;
        public int orden;
        public String nombre;
        /** CSS colours of the badge and of its letters. */
        public String css, cssLetras;
    }

    public static class Ordenador {
        public int id;
        public int categoria;
        public String descripcion;
        /** Sort expression the app sends back as "ordenar". */
        public String valor;
    }

    /** Menu entry (module) shown to the roles listed. */
    public static class Menu {
        public int id;
        public String alias;
        public String nombre;
        public String logo;
        public int orden;
        public boolean movil = true;
        public List<Integer> roles = new ArrayList<>();
    }

    /** A client (person) with the figures of its credits. */
    public static class Cliente {
        public int id;
        public int rutaId;
        public int tipoClienteId;
        public int posicion;
        public String nombres, apellidos, identificacion, direccion, celular, telefono, correo, foto;
        public double capitalPrestado, capitalPagado, capitalRestante, intereses, descuentoInteres,
                saldo, mora, saldoMora, proximaCuota;
        public int vencidas;
    }

    public static class Favorito {
        public int id;
        public int usuarioId;
        public int clienteId;
    }

    // ---- loading ----

    /** Loads the seed named by -Dbackend.seed, else stubs/server/seed.json under the working directory. */
    public static State load() {
        return load(Path.of(System.getProperty(SEED_PROPERTY, DEFAULT_SEED)));
    }

    public static State load(Path seed) {
        try (Reader in = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            State s = new Gson().fromJson(in, State.class);
            if (s == null || s.empresa == null)
                throw new IllegalStateException("seed without empresa: " + seed.toAbsolutePath());
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + seed.toAbsolutePath(), e);
        }
    }

    // ---- look-ups ----

    public Usuario usuario(String usuario) {
        for (Usuario u : usuarios) if (u.usuario.equals(usuario)) return u;
        return null;
    }

    public Rol rol(int id) {
        for (Rol r : roles) if (r.id == id) return r;
        return null;
    }

    public Ruta ruta(int id) {
        for (Ruta r : rutas) if (r.id == id) return r;
        return null;
    }

    public Tipo tipoCliente(int id) {
        for (Tipo t : tiposCliente) if (t.id == id) return t;
        return null;
    }

    /** Routes the user works: all for the administrator (role 1), else the ones assigned. */
    public List<Ruta> rutasDe(Usuario u) {
        List<Ruta> out = new ArrayList<>();
        for (Ruta r : rutas) if (u.rolId == 1 || u.rutas.contains(r.id)) out.add(r);
        return out;
    }

    public List<Cliente> clientesDeRuta(int rutaId) {
        List<Cliente> out = new ArrayList<>();
        for (Cliente c : clientes) if (c.rutaId == rutaId) out.add(c);
        return out;
    }

    /** Clients on the routes the user works. */
    public List<Cliente> clientesDe(Usuario u) {
        List<Cliente> out = new ArrayList<>();
        for (Ruta r : rutasDe(u)) out.addAll(clientesDeRuta(r.id));
        return out;
    }

    // ---- administration: bases, expenses, products with their prices per price list (client type), uploaded images ----

    /** The day the replacement started; bases and expenses keep their date as a day offset from it (dia), as the seed does. */
    public final transient LocalDate inicio = LocalDate.now();
    public List<Base> bases = new ArrayList<>();
    public List<Gasto> gastos = new ArrayList<>();
    public List<Producto> productos = new ArrayList<>();
    /** Uploaded images (user photos, product images) by file name. */
    public Map<String, byte[]> imagenes = new HashMap<>();

    /** A cash float handed out on a day. */
    public static class Base {
        public int id, usuarioId, dia;
        public String nombre;
        public double valor;
    }

    /** An expense of an expense type (tiposGasto), registered by a user on a day. */
    public static class Gasto {
        public int id, usuarioId, tipoGastoId, dia;
        public double valor;
    }

    public static class Producto {
        public int id;
        public String referencia, codigo, caracteristicas, imagen;
        public List<Precio> precios = new ArrayList<>();
    }

    /** A product's price on one price list (a client type). */
    public static class Precio {
        public int tipoClienteId;
        public double valor;
    }

    /** The day offset of a date the app sends ("yyyy/MM/dd", time ignored). */
    public int dia(String fecha) {
        return (int) ChronoUnit.DAYS.between(inicio, LocalDate.parse(fecha.trim().substring(0, 10), DateTimeFormatter.ofPattern("yyyy/MM/dd")));
    }

    public LocalDate fecha(int dia) {
        return inicio.plusDays(dia);
    }

    /** The next free id of a list of entities. */
    public static <T> int siguienteId(List<T> items, ToIntFunction<T> id) {
        int max = 0;
        for (T t : items) max = Math.max(max, id.applyAsInt(t));
        return max + 1;
    }
}
