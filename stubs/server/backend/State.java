// Stand-in for the app's backend (tests and the start command): the server's data, held in memory,
// loaded from stubs/server/seed.json. Plain public fields; tests read them to check what the server holds.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
    /** Loans (solicitudes de crédito) with their installments. */
    public List<Solicitud> solicitudes = new ArrayList<>();
    public List<Pago> pagos = new ArrayList<>();
    /** Additional charges (cobros adicionales) on a loan. */
    public List<Adicional> adicionales = new ArrayList<>();
    public List<Nota> notas = new ArrayList<>();
    /** Documents the replacement made and serves (name -> bytes), see Documento. */
    public transient java.util.Map<String, byte[]> documentos = new java.util.LinkedHashMap<>();
    /** Companies created through registro_empresa, besides the seed's (empresa). */
    public List<Empresa> empresas = new ArrayList<>();
    /** Backups taken through ws_backup/v1/backup. */
    public List<Copia> copias = new ArrayList<>();
    /** Scheduled visits (registrar_agenda). */
    public List<Agenda> agendas = new ArrayList<>();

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
        /** The user's company: one of empresas, else (0, as seeded) the seed's. */
        public int empresaId;
        /** The client an app user of role 3 (Cliente) is, as registrar_usuario_cliente creates it. */
        public Integer clienteId;
    }

    public static class Ruta {
        public int id, empresaId;
        public String nombre;
    }

    /** Plain catalogue entry: client types, valuators, request/note/additional/expense types. */
    public static class Tipo {
        public int id;
        /** The company whose price list (client type) it is; the other catalogues are shared. */
        public int empresaId;
        public String nombre;
        public int orden;
        /** Badge colour, where the catalogue has one (note types). */
        public String css;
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

    /** A client (person); the figures of its loans are computed (see figuras). */
    public static class Cliente {
        public int id;
        public int rutaId;
        public int tipoClienteId;
        public int posicion;
        public String nombres, apellidos, identificacion, direccion, celular, telefono, correo, foto;
        public String departamento, ciudad;
        public Double latitud, longitud;
        public LocalDate creado;
        /** Company the client works for (prsna_emprsa_trbja); collection days (ids 1 = Monday .. 7). */
        public String empresaTrabajo;
        public List<Integer> dias = new ArrayList<>();
        /** Personal references (registrar_referencia). */
        public List<Referencia> referencias = new ArrayList<>();
        /** Deleted (eliminar_cliente): out of the lists and the detail until recuperar_cliente. */
        public boolean eliminado;

        public String nombreCompleto() {
            return apellidos == null || apellidos.isEmpty() ? nombres : nombres + " " + apellidos;
        }
    }

    public static class Favorito {
        public int id;
        public int usuarioId;
        public int clienteId;
    }

    /** A loan: amount, interest (percent of the amount), term and payment mode give its installments. */
    public static class Solicitud {
        public int id;
        public int clienteId;
        public int usuarioId;
        public LocalDate fecha;
        public double valor;
        public double interes;
        public int plazo;
        public int modalidadId;
        public int valorizadorId;
        public int tipoSolicitudId;
        /** Extra value and days (slctud_crdto_valor_dia_snstro / slctud_crdto_dias_snstro), kept as sent. */
        public double valorDiaSiniestro;
        public int diasSiniestro;
        /** The loan this one renews, if any. */
        public Integer anteriorId;
        public boolean eliminada;
        public List<Cuota> cuotas = new ArrayList<>();
        /** Late-charge value set when the loan is edited (slctud_crdto_mora_vlor); until then the overdue balance. */
        public Double mora;
        /** Capital a renewal carries over (slctdCrdtoRnvcionCptal). */
        public double capitalRenovado;
    }

    public static class Cuota {
        public int id;
        public int numero;
        public LocalDate vencimiento;
        public double capital, interes, total;
        /** Added after the loan was registered (agregar_cuota); only these can be deleted. */
        public boolean agregada;
    }

    public static class Pago {
        public int id;
        public int solicitudId;
        public int usuarioId;
        public int origenId = 1;
        public LocalDateTime fecha;
        public double valor;
        /** Payment type (tipoPago: 1 normal, 2 capital, 3 interest), discounts granted, and the app's request id. */
        public String tipo = "1";
        public double descuento;
        public String referencia;
    }

    public static class Adicional {
        public int id;
        public int solicitudId;
        public int tipoId;
        public int usuarioId;
        /** A charge registered for a client without a loan (solicitudId 0), its note, and whether it collects arrears. */
        public int clienteId;
        public String observacion;
        public boolean atraso;
        public LocalDate fecha;
        public double valor;
    }

    public static class Nota {
        public int id;
        public int clienteId;
        public int tipoId;
        public int usuarioId;
        public String texto;
        public LocalDateTime fecha;
        public boolean activa = true;
    }

    /** A client's personal reference: name, phone, address and photo file name. */
    public static class Referencia {
        public String nombre, celular, direccion, foto;
    }

    /** A visit scheduled with a client at a moment, with a note. */
    public static class Agenda {
        public int id;
        public int clienteId;
        public int usuarioId;
        public LocalDateTime fecha;
        public String nota;
        public boolean habilitada = true;
    }

    /** What a loan's installments, payments and charges add up to today. */
    public static class Figuras {
        public double total, capital, interesTotal, pagado, saldo, capitalPagado, capitalRestante,
                interesPagado, interesRestante, saldoMora, proximaCuota, multa, ultimoPago;
        public int pagadas, vencidas, diasAtraso;
        /** Due date of the first installment not fully paid (null when paid off). */
        public LocalDate proximaFecha;
        public LocalDateTime fechaUltimoPago;
        /** Paid on each installment, payments applied in order of the installments. */
        public double[] pagadoCuota;
    }

    /** A backup the administrator asked for: who, when, and how many clients it kept. */
    public static class Copia {
        public int usuarioId;
        public int empresaId;
        public long fecha;
        public int clientes;
    }

    // ---- loading ----

    /** Loads the seed named by -Dbackend.seed, else stubs/server/seed.json under the working directory. */
    public static State load() {
        return load(Path.of(System.getProperty(SEED_PROPERTY, DEFAULT_SEED)));
    }

    public static State load(Path seed) {
        try (Reader in = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            LocalDate hoy = LocalDate.now();
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(LocalDate.class, new DayOffset<>(hoy::plusDays, LocalDate::parse))
                    .registerTypeAdapter(LocalDateTime.class,
                            new DayOffset<>(d -> hoy.plusDays(d).atTime(10, 0), LocalDateTime::parse))
                    .create();
            State s = gson.fromJson(in, State.class);
            if (s == null || s.empresa == null)
                throw new IllegalStateException("seed without empresa: " + seed.toAbsolutePath());
            for (Solicitud sol : s.solicitudes)
                if (sol.cuotas.isEmpty()) sol.cuotas = s.cuotas(sol, null);
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + seed.toAbsolutePath(), e);
        }
    }

    /** Seed dates: a number is a day offset from the day the replacement starts, a string an ISO date. */
    private static final class DayOffset<T> extends TypeAdapter<T> {
        private final java.util.function.LongFunction<T> fromOffset;
        private final java.util.function.Function<String, T> fromText;

        DayOffset(java.util.function.LongFunction<T> fromOffset, java.util.function.Function<String, T> fromText) {
            this.fromOffset = fromOffset;
            this.fromText = fromText;
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            out.value(value == null ? null : value.toString());
        }

        @Override
        public T read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return in.peek() == JsonToken.NUMBER ? fromOffset.apply(in.nextLong()) : fromText.apply(in.nextString());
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
        for (Ruta r : deEmpresa(rutas, empresaDe(u))) if (u.rolId == 1 || u.rutas.contains(r.id)) out.add(r);
        return out;
    }

    public List<Cliente> clientesDeRuta(int rutaId) {
        List<Cliente> out = new ArrayList<>();
        for (Cliente c : clientes) if (c.rutaId == rutaId && !c.eliminado) out.add(c);
        return out;
    }

    /** Clients on the routes the user works. */
    public List<Cliente> clientesDe(Usuario u) {
        List<Cliente> out = new ArrayList<>();
        for (Ruta r : rutasDe(u)) out.addAll(clientesDeRuta(r.id));
        return out;
    }

    public Cliente cliente(int id) {
        for (Cliente c : clientes) if (c.id == id) return c;
        return null;
    }

    public Solicitud solicitud(int id) {
        for (Solicitud sol : solicitudes) if (sol.id == id) return sol;
        return null;
    }

    public ModalidadPago modalidadPago(int id) {
        for (ModalidadPago m : modalidadesPago) if (m.id == id) return m;
        return null;
    }

    public Tipo valorizador(int id) {
        for (Tipo t : valorizadores) if (t.id == id) return t;
        return null;
    }

    /** Whether the user works the client's route (the administrator all of his company's). */
    public boolean puedeVer(Usuario u, Cliente c) {
        return c != null && rutasDe(u).contains(ruta(c.rutaId));
    }

    /** The client's loans that are not deleted, oldest first. */
    public List<Solicitud> solicitudesDe(int clienteId) {
        List<Solicitud> out = new ArrayList<>();
        for (Solicitud sol : solicitudes) if (sol.clienteId == clienteId && !sol.eliminada) out.add(sol);
        out.sort(Comparator.comparing((Solicitud sol) -> sol.fecha).thenComparingInt(sol -> sol.id));
        return out;
    }

    /** Loans with a balance left (the ones the client still pays). */
    public List<Solicitud> vigentesDe(int clienteId) {
        List<Solicitud> out = new ArrayList<>();
        for (Solicitud sol : solicitudesDe(clienteId)) if (figuras(sol).saldo > 0.005) out.add(sol);
        return out;
    }

    public List<Pago> pagosDe(int solicitudId) {
        List<Pago> out = new ArrayList<>();
        for (Pago p : pagos) if (p.solicitudId == solicitudId) out.add(p);
        out.sort(Comparator.comparing((Pago p) -> p.fecha).thenComparingInt(p -> p.id));
        return out;
    }

    /**
     * The company's own records (users, routes, price lists, bases, expenses, products): those kept under
     * its id, a user's writes under his (empresaId); the seed's, kept under 0, are the seed company's.
     */
    public <T> List<T> deEmpresa(List<T> items, Empresa e) {
        List<T> out = new ArrayList<>();
        for (T o : items) {
            try {
                int id = o.getClass().getField("empresaId").getInt(o);
                if ((id == 0 ? empresa.id : id) == e.id) out.add(o);
            } catch (ReflectiveOperationException x) {
                throw new IllegalStateException(x);
            }
        }
        return out;
    }

    public int nextId(List<?> items) {
        int max = 0;
        for (Object o : items) {
            try {
                max = Math.max(max, o.getClass().getField("id").getInt(o));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return max + 1;
    }

    // ---- figures ----

    /**
     * The loan's installments: the amount plus its interest (percent of the amount) in equal parts over
     * the term, due every payment-mode period from the first date (default: one period after the loan's
     * date). Amounts are rounded to cents; the last installment takes the rounding rest.
     */
    public List<Cuota> cuotas(Solicitud sol, LocalDate primera) {
        ModalidadPago m = modalidadPago(sol.modalidadId);
        int dias = m == null ? 1 : m.dias;
        LocalDate vence = primera != null ? primera : sol.fecha.plusDays(dias);
        double interesTotal = cents(sol.valor * sol.interes / 100);
        double capital = cents(sol.valor / sol.plazo), interes = cents(interesTotal / sol.plazo);
        List<Cuota> out = new ArrayList<>();
        for (int i = 1; i <= sol.plazo; i++) {
            Cuota c = new Cuota();
            c.id = sol.id * 1000 + i;
            c.numero = i;
            c.vencimiento = vence;
            c.capital = i < sol.plazo ? capital : cents(sol.valor - capital * (sol.plazo - 1));
            c.interes = i < sol.plazo ? interes : cents(interesTotal - interes * (sol.plazo - 1));
            c.total = cents(c.capital + c.interes);
            out.add(c);
            vence = vence.plusDays(dias);
        }
        return out;
    }

    /** The loan's figures today: payments go to the installments in order, each part by its share. */
    public Figuras figuras(Solicitud sol) {
        Figuras f = new Figuras();
        LocalDate hoy = LocalDate.now();
        f.capital = sol.valor;
        for (Pago p : pagosDe(sol.id)) {
            f.pagado += p.valor + p.descuento;
            f.ultimoPago = p.valor;
            f.fechaUltimoPago = p.fecha;
        }
        for (Adicional a : adicionales) if (a.solicitudId == sol.id) f.multa += a.valor;
        double resto = f.pagado;
        f.pagadoCuota = new double[sol.cuotas.size()];
        for (int i = 0; i < sol.cuotas.size(); i++) {
            Cuota c = sol.cuotas.get(i);
            f.total += c.total;
            f.interesTotal += c.interes;
            double pagado = Math.min(resto, c.total);
            resto -= pagado;
            f.pagadoCuota[i] = pagado;
            f.capitalPagado += c.total == 0 ? 0 : pagado * c.capital / c.total;
            double debe = cents(c.total - pagado);
            if (debe <= 0) {
                f.pagadas++;
                continue;
            }
            if (f.proximaFecha == null) {
                f.proximaFecha = c.vencimiento;
                f.proximaCuota = debe;
            }
            if (c.vencimiento.isBefore(hoy)) {
                f.vencidas++;
                f.saldoMora += debe;
                f.diasAtraso = Math.max(f.diasAtraso, (int) ChronoUnit.DAYS.between(c.vencimiento, hoy));
            }
        }
        f.total = cents(f.total);
        f.pagado = cents(f.pagado);
        f.saldo = cents(f.total - f.pagado);
        f.capitalPagado = cents(f.capitalPagado);
        f.capitalRestante = cents(f.capital - f.capitalPagado);
        f.interesPagado = cents(f.pagado - f.capitalPagado);
        f.interesRestante = cents(f.interesTotal - f.interesPagado);
        f.saldoMora = cents(f.saldoMora);
        return f;
    }

    /** A client's figures: the sums of its loans that still have a balance. */
    public Figuras figurasCliente(int clienteId) {
        Figuras f = new Figuras();
        for (Solicitud sol : vigentesDe(clienteId)) {
            Figuras g = figuras(sol);
            f.total += g.total;
            f.capital += g.capital;
            f.interesTotal += g.interesTotal;
            f.pagado += g.pagado;
            f.saldo += g.saldo;
            f.capitalPagado += g.capitalPagado;
            f.capitalRestante += g.capitalRestante;
            f.interesRestante += g.interesRestante;
            f.saldoMora += g.saldoMora;
            f.proximaCuota += g.proximaCuota;
            f.multa += g.multa;
            f.vencidas += g.vencidas;
            f.diasAtraso = Math.max(f.diasAtraso, g.diasAtraso);
            if (g.proximaFecha != null && (f.proximaFecha == null || g.proximaFecha.isBefore(f.proximaFecha)))
                f.proximaFecha = g.proximaFecha;
        }
        return f;
    }

    // ---- payments and charges ----

    /** A payment as it went to the loan's installments in order. */
    public static class Aplicado {
        public Pago pago;
        public Solicitud solicitud;
        /** The installments it paid on, the first one first. */
        public List<Cuota> cuotas = new ArrayList<>();
        public double capital, interes;
        /** The loan's balance left after it. */
        public double saldo;
    }

    /** The loan's payments, oldest first, each with the installments it paid on, its capital and interest parts and the balance left. */
    public List<Aplicado> aplicados(Solicitud sol) {
        List<Aplicado> out = new ArrayList<>();
        double total = 0, pagado = 0, enCuota = 0;
        for (Cuota c : sol.cuotas) total += c.total;
        int i = 0;
        for (Pago p : pagosDe(sol.id)) {
            Aplicado a = new Aplicado();
            a.pago = p;
            a.solicitud = sol;
            double resto = p.valor + p.descuento;
            pagado += resto;
            while (resto > 0.005 && i < sol.cuotas.size()) {
                Cuota c = sol.cuotas.get(i);
                double parte = Math.min(resto, c.total - enCuota);
                a.cuotas.add(c);
                a.capital += c.total == 0 ? 0 : parte * c.capital / c.total;
                resto -= parte;
                enCuota += parte;
                if (c.total - enCuota < 0.005) {
                    i++;
                    enCuota = 0;
                }
            }
            a.capital = cents(a.capital);
            a.interes = cents(p.valor + p.descuento - a.capital);
            a.saldo = cents(total - pagado);
            out.add(a);
        }
        return out;
    }

    /** The payments on the loans (not deleted) of the clients the user may see, oldest first. */
    public List<Aplicado> aplicadosDe(Usuario u) {
        List<Aplicado> out = new ArrayList<>();
        for (Solicitud sol : solicitudes)
            if (!sol.eliminada && puedeVer(u, cliente(sol.clienteId))) out.addAll(aplicados(sol));
        out.sort(Comparator.comparing((Aplicado a) -> a.pago.fecha).thenComparingInt(a -> a.pago.id));
        return out;
    }

    /** The loan (not deleted) one of whose installments has this id, or null. */
    public Solicitud solicitudDeCuota(int cuotaId) {
        for (Solicitud sol : solicitudes)
            for (Cuota c : sol.cuotas) if (c.id == cuotaId && !sol.eliminada) return sol;
        return null;
    }

    /** The client a charge belongs to: its loan's client, or the one it was registered for. */
    public Cliente clienteDe(Adicional a) {
        Solicitud sol = solicitud(a.solicitudId);
        return cliente(sol == null ? a.clienteId : sol.clienteId);
    }

    public Usuario usuario(int id) {
        for (Usuario u : usuarios) if (u.id == id) return u;
        return null;
    }

    public OrigenTransaccion origenTransaccion(int id) {
        for (OrigenTransaccion o : origenesTransaccion) if (o.id == id) return o;
        return null;
    }

    public Tipo tipoAdicional(int id) {
        for (Tipo t : tiposAdicional) if (t.id == id) return t;
        return null;
    }

    public static double cents(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** The company with the slug, or null. */
    public Empresa empresa(String slug) {
        if (empresa.slug.equals(slug)) return empresa;
        for (Empresa e : empresas) if (e.slug.equals(slug)) return e;
        return null;
    }

    public Empresa empresaDe(Usuario u) {
        for (Empresa e : empresas) if (e.id == u.empresaId) return e;
        return empresa;
    }
    // ---- administration: bases, expenses, products with their prices per price list (client type), uploaded images ----

    public List<Base> bases = new ArrayList<>();
    public List<Gasto> gastos = new ArrayList<>();
    public List<Producto> productos = new ArrayList<>();
    /** Uploaded images (user photos, product images) by file name. */
    public Map<String, byte[]> imagenes = new HashMap<>();

    /** A cash float handed out on a day. */
    public static class Base {
        public int id, usuarioId, empresaId;
        public LocalDate fecha;
        public String nombre;
        public double valor;
    }

    /** An expense of an expense type (tiposGasto), registered by a user on a day. */
    public static class Gasto {
        public int id, usuarioId, tipoGastoId, empresaId;
        public LocalDate fecha;
        public double valor;
    }

    public static class Producto {
        public int id, empresaId;
        public String referencia, codigo, caracteristicas, imagen;
        public List<Precio> precios = new ArrayList<>();
    }

    /** A product's price on one price list (a client type). */
    public static class Precio {
        public int tipoClienteId;
        public double valor;
    }

    /** A date as the app sends it, yyyy/MM/dd with or without " HH:mm"; null when blank. */
    public static LocalDate fecha(String fecha) {
        return fecha == null || fecha.isBlank() ? null : LocalDate.parse(fecha.trim().substring(0, 10), Wire.DIA);
    }
}
