/*
 * Tink-style key manager for keys that point at a remote key. The key proto holds only a key URI.
 * The primitive factory looks up the key manager registered for that URI in KeyManagerRegistry and
 * asks it for the Aead. A key is created from a format by copying the format into its params with
 * version 0, and validateKey checks stored versions against that same value. register adds an
 * instance to Registry.
 */
package app.kms;

import validation.KeyVersionValidator;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

import crypto.Aead;
import crypto.KeyManagerRegistry;
import crypto.Registry;

import java.security.GeneralSecurityException;

import keymanager.KeyTypeManager;
import keymanager.PrimitiveFactory;

import proto.KeyData;
import proto.KmsAeadKey;
import proto.KmsAeadKeyFormat;

public class KmsAeadKeyManager extends KeyTypeManager<KmsAeadKey> {

    KmsAeadKeyManager() {
        super(KmsAeadKey.class, new PrimitiveFactory<Aead, KmsAeadKey>(Aead.class) {
            @Override
            public Aead getPrimitive(KmsAeadKey key) throws GeneralSecurityException {
                String keyUri = key.getParams().getKeyUri();
                // No local key material is used. The returned Aead is whatever the manager
                // registered for this URI produces for it.
                return KeyManagerRegistry.getUntypedKeyManager(keyUri).getPrimitive(keyUri);
            }
        });
    }

    public static void register(boolean newKeyAllowed) throws GeneralSecurityException {
        // newKeyAllowed is passed unchanged to Registry.registerKeyManager.
        Registry.registerKeyManager(new KmsAeadKeyManager(), newKeyAllowed);
    }

    @Override
    public String getTypeUrl() {
        return "type.googleapis.com/google.crypto.tink.KmsAeadKey";
    }

    @Override
    public KeyFactory<KmsAeadKeyFormat, KmsAeadKey> keyFactory() {
        return new KeyFactory<KmsAeadKeyFormat, KmsAeadKey>(KmsAeadKeyFormat.class) {

            @Override
            public void validateKeyFormat(KmsAeadKeyFormat keyFormat) throws GeneralSecurityException {
            }

            @Override
            public KmsAeadKeyFormat parseKeyFormat(ByteString byteString) throws InvalidProtocolBufferException {
                // Parsed with an empty extension registry, so protobuf extensions are not
                // recognised.
                return KmsAeadKeyFormat.parseFrom(byteString, ExtensionRegistryLite.getEmptyRegistry());
            }

            @Override
            public KmsAeadKey createKey(KmsAeadKeyFormat kmsAeadKeyFormat) throws GeneralSecurityException {
                // The format becomes the key's params unchanged, stamped with version 0.
                return KmsAeadKey.newBuilder().setParams(kmsAeadKeyFormat).setVersion(getVersion()).build();
            }
        };
    }

    @Override
    public KeyData.KeyMaterialType getKeyMaterialType() {
        // REMOTE matches a key that stores only a URI, never the key bytes.
        return KeyData.KeyMaterialType.REMOTE;
    }

    public int getVersion() {
        // Version 0 is both stamped on new keys and the value validateKey compares against.
        return 0;
    }

    @Override
    public KmsAeadKey parseKey(ByteString byteString) throws InvalidProtocolBufferException {
        return KmsAeadKey.parseFrom(byteString, ExtensionRegistryLite.getEmptyRegistry());
    }

    @Override
    public void validateKey(KmsAeadKey keyProto) throws GeneralSecurityException {
        KeyVersionValidator.validateVersion(keyProto.getVersion(), getVersion());
    }
}
