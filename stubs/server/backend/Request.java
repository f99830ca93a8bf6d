// Stand-in for the app's backend (tests and the start command): a checked request, i.e. the decoded
// form fields, the server's state and the user (and company) the login triple names (none for
// the one request sent before a login exists).
package backend;

import java.util.Map;

public class Request {
    public final Map<String, String> params;
    public final State state;
    public final State.Usuario usuario;
    public final State.Empresa empresa;
    /** The replacement's own address as the app reached it, e.g. http://127.0.0.1:8089/ */
    public final String base;

    public Request(Map<String, String> params, State state, State.Usuario usuario, String base) {
        this.params = params;
        this.state = state;
        this.usuario = usuario;
        this.empresa = usuario == null ? null : state.empresaDe(usuario);
        this.base = base;
    }

    /** The field's decoded value, or null when the request lacks it. */
    public String param(String key) {
        return params.get(key);
    }

    /** The day a date field names (yyyy/MM/dd, a time after it is ignored), or null when the field is blank. */
    public java.time.LocalDate dia(String key) {
        try {
            return State.fecha(param(key));
        } catch (RuntimeException e) {
            throw new Refused("Fecha no válida en " + key + ": " + param(key));
        }
    }

    /** Whether the day falls in the range fechaDesde..fechaHasta the request names (a blank end is open). */
    public boolean entre(java.time.LocalDate dia) {
        java.time.LocalDate desde = dia("fechaDesde"), hasta = dia("fechaHasta");
        return (desde == null || !dia.isBefore(desde)) && (hasta == null || !dia.isAfter(hasta));
    }

    /** The field as a positive id, or null when it is blank, "0" or "-1" (no filter). */
    public Integer id(String key) {
        String v = param(key);
        if (v == null || v.isBlank() || v.trim().equals("0") || v.trim().equals("-1")) return null;
        try {
            return Integer.valueOf(v.trim());
        } catch (NumberFormatException e) {
            throw new Refused("Identificador no válido en " + key + ": " + v);
        }
    }

    /** The field as an amount (blank is 0); Refused when it is not a number. */
    public double valor(String key) {
        String v = param(key);
        if (v == null || v.isBlank()) return 0;
        try {
            return State.cents(Double.parseDouble(v.trim().replace(",", "")));
        } catch (NumberFormatException e) {
            throw new Refused("Valor no válido en " + key + ": " + v);
        }
    }
}
