/*
 * Checks two pieces of the request layer under Robolectric. QueryBuilder.build must join already
 * URL-encoded pairs into a form body, in map order, with no second encoding.
 * AesCrypto.encryptWithPaddedKey must produce Base64 text that AES/ECB/PKCS5 decrypts back to the
 * password, under a key made from the user name padded with 'a' or cut to sixteen characters.
 */
package com.velvavio.movil;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import com.velvavio.movil.utilidad.AesCrypto;
import com.velvavio.movil.utilidad.QueryBuilder;

import java.net.URLEncoder;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseLayerTest {

    @Test
    public void requestBodyJoinsTheCallersEncodedPairsAsAForm() throws Exception {
        // A LinkedHashMap keeps insertion order, so the expected body can list the pairs in this
        // order. The values are encoded here, so build must join them as given: the space already
        // became '+', and '+', '/', '=' and '&' became percent escapes.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("usrio_usrio", URLEncoder.encode("ana maría", "UTF-8"));
        params.put("usrio_clve", URLEncoder.encode("a+b/c==", "UTF-8"));
        params.put("emprsa_slug", URLEncoder.encode("x&y=z", "UTF-8"));

        assertEquals("usrio_usrio=ana+mar%C3%ADa&usrio_clve=a%2Bb%2Fc%3D%3D&emprsa_slug=x%26y%3Dz",
                QueryBuilder.build(params));
    }

    @Test
    public void passwordIsSentAesEncryptedUnderTheUserPaddedOrCutToSixteen() throws Exception {
        // Short user: 'cobrador' has 8 characters plus eight 'a' gives the 16-character key. Long
        // user: 'usuario.muy.largo.2024' keeps only its first 16 characters, 'usuario.muy.larg'.
        assertEquals("cobro2024", decrypt(AesCrypto.encryptWithPaddedKey("cobrador", "cobro2024"), "cobradoraaaaaaaa"));
        assertEquals("clave", decrypt(AesCrypto.encryptWithPaddedKey("usuario.muy.largo.2024", "clave"), "usuario.muy.larg"));
    }

    /**
     * Reverses what was sent: Base64 text to bytes, then AES/ECB/PKCS5 decryption with the key's
     * UTF-8 bytes, read back as UTF-8. A key that is not 16, 24 or 32 bytes makes init throw, so
     * the padding rule is checked too.
     */
    private static String decrypt(String sent, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(sent)), UTF_8);
    }
}
