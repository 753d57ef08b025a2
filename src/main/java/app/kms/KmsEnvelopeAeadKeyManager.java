/*
 * Key manager for envelope keys whose proto holds a KEK URI and a DEK template. The primitive
 * factory resolves the remote Aead registered for the KEK URI. It then wraps that Aead, with the
 * DEK template, in KmsEnvelopeAead, which generates and uses a new key per message. Key formats
 * must name both parts. A key is built by copying the format into params with version 0, and
 * stored keys are validated against that version.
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
import proto.KmsEnvelopeAeadKey;
import proto.KmsEnvelopeAeadKeyFormat;

public class KmsEnvelopeAeadKeyManager extends KeyTypeManager<KmsEnvelopeAeadKey> {

    KmsEnvelopeAeadKeyManager() {
        super(KmsEnvelopeAeadKey.class, new PrimitiveFactory<Aead, KmsEnvelopeAeadKey>(Aead.class) {
            @Override
            public Aead getPrimitive(KmsEnvelopeAeadKey key) throws GeneralSecurityException {
                String masterKeyUri = key.getParams().getKekUri();
                // This remote Aead encrypts each generated data key inside KmsEnvelopeAead.
                Aead primitive = KeyManagerRegistry.getUntypedKeyManager(masterKeyUri).getPrimitive(masterKeyUri);
                // The DEK template goes in as KmsEnvelopeAead's kekKey argument, the template it
                // generates per-message keys from.
                return new KmsEnvelopeAead(key.getParams().getDekTemplate(), primitive);
            }
        });
    }

    public static void register(boolean newKeyAllowed) throws GeneralSecurityException {
        // newKeyAllowed is passed unchanged to Registry.registerKeyManager.
        Registry.registerKeyManager(new KmsEnvelopeAeadKeyManager(), newKeyAllowed);
    }

    @Override
    public String getTypeUrl() {
        return "type.googleapis.com/google.crypto.tink.KmsEnvelopeAeadKey";
    }

    @Override
    public KeyFactory<KmsEnvelopeAeadKeyFormat, KmsEnvelopeAeadKey> keyFactory() {
        return new KeyFactory<KmsEnvelopeAeadKeyFormat, KmsEnvelopeAeadKey>(KmsEnvelopeAeadKeyFormat.class) {
            @Override
            public void validateKeyFormat(
                    KmsEnvelopeAeadKeyFormat kmsEnvelopeAeadKeyFormat) throws GeneralSecurityException {
                // An empty KEK URI or a missing DEK template is rejected, since getPrimitive needs
                // both.
                if (kmsEnvelopeAeadKeyFormat.getKekUri().isEmpty() || ! kmsEnvelopeAeadKeyFormat.hasDekTemplate()) {
                    throw new GeneralSecurityException("invalid key format: missing KEK URI or DEK template");
                }
            }

            @Override
            public KmsEnvelopeAeadKeyFormat parseKeyFormat(
                    ByteString byteString) throws InvalidProtocolBufferException {
                // Parsed with an empty extension registry, so protobuf extensions are not
                // recognised.
                return KmsEnvelopeAeadKeyFormat.parseFrom(byteString, ExtensionRegistryLite.getEmptyRegistry());
            }

            @Override
            public KmsEnvelopeAeadKey createKey(KmsEnvelopeAeadKeyFormat kmsEnvelopeAeadKeyFormat) throws GeneralSecurityException {
                // The format becomes the key's params unchanged, and no key material is generated
                // here.
                return KmsEnvelopeAeadKey.newBuilder().setParams(kmsEnvelopeAeadKeyFormat).setVersion(getVersion()).build();
            }
        };
    }

    @Override
    public KeyData.KeyMaterialType getKeyMaterialType() {
        // Only the URI and the template are stored in the key, because data keys are generated per
        // message.
        return KeyData.KeyMaterialType.REMOTE;
    }

    public int getVersion() {
        return 0;
    }

    @Override
    public KmsEnvelopeAeadKey parseKey(ByteString byteString) throws InvalidProtocolBufferException {
        return KmsEnvelopeAeadKey.parseFrom(byteString, ExtensionRegistryLite.getEmptyRegistry());
    }

    @Override
    public void validateKey(KmsEnvelopeAeadKey keyProto) throws GeneralSecurityException {
        // Compares the stored version with getVersion, which is 0 here.
        KeyVersionValidator.validateVersion(keyProto.getVersion(), getVersion());
    }
}
