// Replacement for Virgil E3Kit's EThree (renamed EThree in this app) and Virgil's cloud, which
// can't be had here. Each user gets an EC (P-256) key pair from java.security. The "cloud" is a key
// directory in a folder on this machine (system property "ethree.dir", by default a new temporary
// folder for each process, as the in-process database that holds the backup passwords is): cards/<identity>.pub holds the published public keys, backup/ the
// password-protected private-key backups (PBKDF2 + AES-GCM), and local/<identity>.key stands for the
// device's own key storage. authEncrypt encrypts for the named users and the sender (an AES-GCM
// content key wrapped per recipient with ECDH from a one-time key) and signs the result with
// ECDSA; authDecrypt checks that signature against the sender's card and opens the text.
package com.virgilsecurity.android.ethree.interaction;

import com.virgilsecurity.android.common.exception.EThreeException;
import com.virgilsecurity.android.common.exception.EThreeException.Description;
import com.virgilsecurity.android.common.model.Card;
import com.virgilsecurity.android.common.model.DerivedPasswords;
import com.virgilsecurity.android.common.model.FindUsersResult;
import com.virgilsecurity.common.model.Completable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EThree {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final String identity;

    public EThree(String identity) {
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }

    private static File processFolder;

    static synchronized File folder(String name) {
        String root = System.getProperty("ethree.dir");
        if (root == null) {
            try {
                if (processFolder == null) processFolder = Files.createTempDirectory("ethree").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            root = processFolder.getPath();
        }
        File dir = new File(root, name);
        dir.mkdirs();
        return dir;
    }

    private static File file(String folder, String identity, String ext) {
        return new File(folder(folder), Base64.getUrlEncoder().withoutPadding()
                .encodeToString(identity.getBytes(StandardCharsets.UTF_8)) + ext);
    }

    /** Two passwords from one: the first half of its SHA-512 for login, the second for the backup. */
    public static DerivedPasswords derivePasswords(String password) {
        byte[] hash = sha("SHA-512", password.getBytes(StandardCharsets.UTF_8));
        Base64.Encoder enc = Base64.getEncoder();
        return new DerivedPasswords(enc.encodeToString(Arrays.copyOfRange(hash, 0, 32)),
                enc.encodeToString(Arrays.copyOfRange(hash, 32, 64)));
    }

    /** Makes this user's key pair, keeps the private key locally and publishes the card. */
    public Completable register() {
        return () -> {
            File card = file("cards", identity, ".pub");
            if (card.exists()) throw new EThreeException(Description.USER_IS_ALREADY_REGISTERED);
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(new ECGenParameterSpec("secp256r1"), RANDOM);
                KeyPair pair = generator.generateKeyPair();
                Files.write(file("local", identity, ".key").toPath(), pair.getPrivate().getEncoded());
                Files.write(card.toPath(), pair.getPublic().getEncoded());
            } catch (GeneralSecurityException | IOException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    public boolean hasLocalPrivateKey() {
        return file("local", identity, ".key").exists();
    }

    /** Forgets the local private key (the card and any backup stay). */
    public void cleanup() {
        file("local", identity, ".key").delete();
    }

    /** Stores the local private key in the directory, encrypted with the password. */
    public Completable backupPrivateKey(String password) {
        return () -> {
            File backup = file("backup", identity, ".bak");
            if (backup.exists()) throw new EThreeException(Description.PRIVATE_KEY_BACKUP_EXISTS);
            byte[] salt = random(16);
            byte[] iv = random(12);
            byte[] sealed = gcm(Cipher.ENCRYPT_MODE, passwordKey(password, salt), iv, localKey().getEncoded());
            write(backup, concat(salt, iv, sealed));
        };
    }

    /** Brings the backed-up private key back into local storage; a wrong password fails. */
    public Completable restorePrivateKey(String password) {
        return () -> {
            File backup = file("backup", identity, ".bak");
            if (!backup.exists()) throw new EThreeException(Description.NO_PRIVATE_KEY_BACKUP);
            byte[] data = read(backup);
            byte[] key;
            try {
                key = gcm(Cipher.DECRYPT_MODE, passwordKey(password, Arrays.copyOfRange(data, 0, 16)),
                        Arrays.copyOfRange(data, 16, 28), Arrays.copyOfRange(data, 28, data.length));
            } catch (EThreeException e) {
                throw new EThreeException(Description.WRONG_PASSWORD, e);
            }
            write(file("local", identity, ".key"), key);
        };
    }

    public Card findUser(String identity) {
        File card = file("cards", identity, ".pub");
        if (!card.exists()) throw new EThreeException(Description.USER_NOT_FOUND);
        try {
            return new Card(identity, KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(read(card))));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public FindUsersResult findUsers(List<String> identities) {
        FindUsersResult result = new FindUsersResult();
        for (String id : identities) result.put(id, findUser(id));
        return result;
    }

    /** Encrypts for the given users and this user, signed with this user's key; Base64 out. */
    public String authEncrypt(String text, FindUsersResult users) {
        try {
            FindUsersResult recipients = new FindUsersResult();
            recipients.putAll(users);
            recipients.put(identity, findUser(identity));
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"), RANDOM);
            KeyPair oneTime = generator.generateKeyPair();
            byte[] contentKey = random(32);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            writeBlock(out, oneTime.getPublic().getEncoded());
            out.writeShort(recipients.size());
            for (Card card : recipients.values()) {
                byte[] iv = random(12);
                out.writeUTF(card.getIdentity());
                out.write(iv);
                writeBlock(out, gcm(Cipher.ENCRYPT_MODE, sharedKey(oneTime.getPrivate(), card), iv, contentKey));
            }
            byte[] iv = random(12);
            out.write(iv);
            writeBlock(out, gcm(Cipher.ENCRYPT_MODE, contentKey, iv, text.getBytes(StandardCharsets.UTF_8)));
            Signature signer = Signature.getInstance("SHA256withECDSA");
            signer.initSign(localKey());
            signer.update(bytes.toByteArray());
            writeBlock(out, signer.sign());
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Checks the sender's signature and decrypts with this user's private key. */
    public String authDecrypt(String text, Card sender) {
        try {
            byte[] data = Base64.getDecoder().decode(text);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            PublicKey oneTime = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(readBlock(in)));
            byte[] contentKey = null;
            for (int i = in.readUnsignedShort(); i > 0; i--) {
                String id = in.readUTF();
                byte[] iv = in.readNBytes(12);
                byte[] wrapped = readBlock(in);
                if (id.equals(identity)) contentKey = gcm(Cipher.DECRYPT_MODE, sharedKey(localKey(), oneTime, id), iv, wrapped);
            }
            byte[] iv = in.readNBytes(12);
            byte[] sealed = readBlock(in);
            int signedLength = data.length - in.available();
            byte[] signature = readBlock(in);
            Signature verifier = Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(sender.getPublicKey());
            verifier.update(data, 0, signedLength);
            if (!verifier.verify(signature)) throw new EThreeException(Description.VERIFICATION_FAILED);
            if (contentKey == null) throw new EThreeException(Description.MISSING_PRIVATE_KEY);
            return new String(gcm(Cipher.DECRYPT_MODE, contentKey, iv, sealed), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            throw new EThreeException(Description.VERIFICATION_FAILED, e);
        }
    }

    private PrivateKey localKey() {
        File key = file("local", identity, ".key");
        if (!key.exists()) throw new EThreeException(Description.MISSING_PRIVATE_KEY);
        try {
            return KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(read(key)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sharedKey(PrivateKey own, Card card) throws GeneralSecurityException {
        return sharedKey(own, card.getPublicKey(), card.getIdentity());
    }

    private static byte[] sharedKey(PrivateKey own, PublicKey other, String id) throws GeneralSecurityException {
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(own);
        agreement.doPhase(other, true);
        return sha("SHA-256", concat(agreement.generateSecret(), id.getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] passwordKey(String password, byte[] salt) {
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] gcm(int mode, byte[] key, byte[] iv, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            return cipher.doFinal(input);
        } catch (AEADBadTagException e) {
            throw new EThreeException(Description.VERIFICATION_FAILED, e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha(String algorithm, byte[] input) {
        try {
            return MessageDigest.getInstance(algorithm).digest(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] random(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.writeBytes(part);
        return out.toByteArray();
    }

    private static void writeBlock(DataOutputStream out, byte[] block) throws IOException {
        out.writeInt(block.length);
        out.write(block);
    }

    private static byte[] readBlock(DataInputStream in) throws IOException {
        return in.readNBytes(in.readInt());
    }

    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(File file, byte[] bytes) {
        try {
            Files.write(file.toPath(), bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
