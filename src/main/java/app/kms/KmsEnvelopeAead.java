/*
 * Envelope encryption. Each encrypt call generates a fresh key from the stored template and
 * encrypts that key's bytes with the supplied dekAead. It then encrypts the plaintext with the
 * fresh key. The result is the encrypted key's length, the encrypted key and the payload
 * ciphertext, concatenated.
 */
package app.kms;

import crypto.Aead;
import crypto.Registry;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import proto.KeyTemplate;

public final class KmsEnvelopeAead implements Aead {

    /**
     * The generated key is encrypted with no associated data. The caller's associated data binds
     * only the payload.
     */
    private static final byte[] EMPTY_ASSOCIATED_DATA = new byte[0];
    private final KeyTemplate kekKey;
    private final Aead dekAead;

    public KmsEnvelopeAead(KeyTemplate kekKey, Aead dekAead) {
        this.kekKey = kekKey;
        this.dekAead = dekAead;
    }

    /**
     * ciphertext := encrypted_dek_len (4 bytes) | encrypted_dek | payload_ciphertext
     */
    private byte[] concatWithLength(byte[] keyAlgorithm, byte[] ciphertext) {
        // Example: a 40-byte encrypted key and a 100-byte payload give a 144-byte array whose
        // first four bytes hold 40, big-endian.
        ByteBuffer byteBuffer = ByteBuffer.allocate(Integer.BYTES + keyAlgorithm.length + ciphertext.length)
                .putInt(keyAlgorithm.length)
                .put(keyAlgorithm).put(ciphertext);
        return byteBuffer.array();
    }

    @Override
    public byte[] encrypt(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
        // A new key is generated on every call, so no two messages share a payload key.
        byte[] kmsEnvelopeAeadKeyData = Registry.newKeyData(kekKey).getValue();
        byte[] encryptedDek = dekAead.encrypt(kmsEnvelopeAeadKeyData, EMPTY_ASSOCIATED_DATA);
        Aead aead = Registry.getPrimitive(kekKey.getTypeUrl(), kmsEnvelopeAeadKeyData, Aead.class);
        byte[] ciphertext = aead.encrypt(plaintext, associatedData);
        return this.concatWithLength(encryptedDek, ciphertext);
    }
}
