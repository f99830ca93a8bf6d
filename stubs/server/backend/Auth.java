// Stand-in for the app's backend (tests and the start command): the check of the login triple
// (usrio_usrio, usrio_clve, emprsa_slug) every request carries, done as the app builds it.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Auth {

    public static final String USER = "usrio_usrio";
    public static final String PASSWORD = "usrio_clve";
    public static final String COMPANY = "emprsa_slug";

    private Auth() {
    }

    /**
     * The user the triple names, or Refused with the reason. The password field must equal the stored
     * password encrypted the way the app does (AesCrypto.encryptWithPaddedKey(user, password)).
     */
    public static State.Usuario check(State state, Map<String, String> params) {
        String user = params.get(USER), password = params.get(PASSWORD), company = params.get(COMPANY);
        if (user == null || password == null || company == null)
            throw new Refused("Faltan los datos de acceso (usuario, clave y empresa)");
        State.Empresa e = state.empresa(company);
        if (e == null)
            throw new Refused("La empresa '" + company + "' no existe");
        State.Usuario u = state.usuario(user);
        if (u == null || state.empresaDe(u) != e)
            throw new Refused("El usuario '" + user + "' no existe en " + e.nombre);
        String expected = encrypt(u.usuario, u.clave);
        if (expected.isEmpty() || !password.equals(expected))
            throw new Refused("Clave incorrecta");
        if (!u.activo)
            throw new Refused("El usuario '" + user + "' está bloqueado");
        return u;
    }

    /** The password the app sent, decrypted; null when it is not the app's encryption under this user. */
    public static String decrypt(String user, String sent) {
        StringBuilder key = new StringBuilder(user.length() > 16 ? user.substring(0, 16) : user);
        while (key.length() < 16) key.append('a');
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.toString().getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(sent)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The app's scheme: AES/ECB/PKCS5Padding, key = the user name cut or padded with 'a' to 16
     * characters, result in standard Base64 without line breaks. Returns "" where the app's own
     * encryption would fail (a key that is not 16 bytes), as AesCrypto does.
     */
    public static String encrypt(String user, String password) {
        StringBuilder key = new StringBuilder(user.length() > 16 ? user.substring(0, 16) : user);
        while (key.length() < 16) key.append('a');
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(key.toString().getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] out = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            return "";
        }
    }
}
