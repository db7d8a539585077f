/*
 * Seals text with AES-GCM under a 128-bit key cut from the SHA-256 digest of a text key. encrypt
 * puts a fresh random 12-byte nonce in front of the ciphertext and tag and Base64-encodes the
 * whole. decrypt splits that layout apart again, so a text can only be opened by a Cipher made
 * from the same text key. Every failure comes out as a SiteBase.EncryptionException.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the secrets that sites store: AES with a key derived from a text key, as Base64 text
 * that carries its own random nonce.
 */
public final class Cipher
{
    private static final int NONCE_LENGTH = 12;

    private final SecretKeySpec key;

    private Cipher(SecretKeySpec key)
    {
        this.key = key;
    }

    public static Cipher forKey(String key) throws SiteBase.EncryptionException
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)); //NOI18N
            // Only the first 16 of the 32 digest bytes are kept, which gives AES-128.
            return new Cipher(new SecretKeySpec(Arrays.copyOf(digest, 16), "AES")); //NOI18N
        }
        catch (GeneralSecurityException ex)
        {
            throw new SiteBase.EncryptionException(ex);
        }
    }

    public String encrypt(String text) throws SiteBase.EncryptionException
    {
        try
        {
            byte[] nonce = new byte[NONCE_LENGTH];
            // Each call draws a new nonce, because GCM must not reuse a nonce under one key.
            new SecureRandom().nextBytes(nonce);
            byte[] sealed = init(javax.crypto.Cipher.ENCRYPT_MODE, nonce).doFinal(text.getBytes(StandardCharsets.UTF_8));

            // The layout is the nonce in bytes 0 to 11, then the sealed bytes. For example, "abc"
            // gives 12 + 3 + 16 tag bytes, which is 31 bytes or 44 Base64 characters.
            byte[] out = Arrays.copyOf(nonce, NONCE_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, out, NONCE_LENGTH, sealed.length);
            return Base64.getEncoder().encodeToString(out);
        }
        catch (GeneralSecurityException ex)
        {
            throw new SiteBase.EncryptionException(ex);
        }
    }

    public String decrypt(String text) throws SiteBase.EncryptionException
    {
        try
        {
            byte[] in = Base64.getDecoder().decode(text);
            javax.crypto.Cipher cipher = init(javax.crypto.Cipher.DECRYPT_MODE, Arrays.copyOf(in, NONCE_LENGTH));
            // doFinal checks the 16-byte tag before it returns any text.
            return new String(cipher.doFinal(in, NONCE_LENGTH, in.length - NONCE_LENGTH), StandardCharsets.UTF_8);
        }
        catch (GeneralSecurityException | IllegalArgumentException ex)
        {
            // Not Base64, too short, or made with another key.
            throw new SiteBase.EncryptionException(ex);
        }
    }

    private javax.crypto.Cipher init(int mode, byte[] nonce) throws GeneralSecurityException
    {
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding"); //NOI18N
        // 128 is the tag length in bits, the 16 bytes that encrypt appends.
        cipher.init(mode, key, new GCMParameterSpec(128, nonce));
        return cipher;
    }
}
