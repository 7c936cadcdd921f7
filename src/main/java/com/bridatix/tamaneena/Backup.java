/*
 * Encrypts a JSON string into a password-protected blob and writes it to a document the user
 * picks, and reads such a document back into the string. askSave and askOpen launch the system
 * picker with REQ_SAVE or REQ_OPEN, and the activity's result handler then passes the returned Uri
 * to save or load. Both paths go through encrypt or decrypt, which first store the given password
 * in the shared static field that key() reads. save reports failure through its return value,
 * while load returns null and puts the reason in lastError.
 */
package com.bridatix.tamaneena;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Backup & restore. A backup is a password-encrypted file saved where the user
 * chooses.
 *
 * Format: MAGIC(4) | salt(16) | iv(12) | AES-GCM ciphertext.
 * Key = PBKDF2WithHmacSHA1(password, salt, 20000 iterations, 256-bit).
 *
 * Save/open go through the Storage Access Framework (ACTION_CREATE_DOCUMENT /
 * ACTION_OPEN_DOCUMENT) so the user picks the location.
 */
public final class Backup {

    /**
     * Request codes the activity's result callback compares to tell a save pick from an open pick,
     * so they must differ from each other and from any other code that activity uses.
     */
    public static final int REQ_SAVE = 1002;
    public static final int REQ_OPEN = 1003;

    /**
     * Four-byte header that encrypt writes first and decrypt checks byte by byte before any key
     * derivation.
     */
    private static final byte[] MAGIC = new byte[]{'T', 'M', 'N', '1'};
    /**
     * Set only by load: empty after a successful read, a message after a failure, so read it right
     * after load returns null.
     */
    public static String lastError = "";
    /**
     * Password read by key(); setPassword, encrypt and decrypt each overwrite it, turning null
     * into an empty string.
     */
    private static String password = "";

    public static void setPassword(String p) { password = p == null ? "" : p; }

    /**
     * MainActivity is told a picker is starting before the intent is launched; if no app can
     * handle the intent, the exception is swallowed and nothing happens.
     */
    public static void askSave(Activity a) {
        if (a instanceof MainActivity) ((MainActivity) a).beginPicker();
        Intent i = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("application/octet-stream");
        i.putExtra(Intent.EXTRA_TITLE, "tamaneena-backup.tmn");
        try { a.startActivityForResult(i, REQ_SAVE); } catch (Exception e) { }
    }

    public static void askOpen(Activity a) {
        if (a instanceof MainActivity) ((MainActivity) a).beginPicker();
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // Any type is allowed here; decrypt's header check is what rejects files that are not
        // backups.
        i.setType("*/*");
        try { a.startActivityForResult(i, REQ_OPEN); } catch (Exception e) { }
    }

    /**
     * Returns an empty string on success or a message otherwise; an exception from encryption or
     * writing is caught and its simple class name appended to the message.
     */
    public static String save(Activity a, Uri uri, String json) {
        try {
            byte[] blob = encrypt(json, password);
            OutputStream os = a.getContentResolver().openOutputStream(uri);
            if (os == null) return "مقدرتش أكتب الملف.";
            // Closing in finally releases the stream even if write fails, and the exception still
            // reaches the outer catch.
            try { os.write(blob); } finally { os.close(); }
            return "";
        } catch (Exception e) {
            return "حصلت مشكلة في الحفظ: " + e.getClass().getSimpleName();
        }
    }

    public static String load(Activity a, Uri uri) {
        lastError = "";
        try {
            InputStream is = a.getContentResolver().openInputStream(uri);
            if (is == null) {
                lastError = "مقدرتش أفتح الملف.";
                return null;
            }
            // The whole document is read into memory in 8 KB chunks; a read that returns 0 or -1
            // ends the loop.
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] b = new byte[8192]; int n;
            try {
                while ((n = is.read(b)) > 0) bo.write(b, 0, n);
            } finally { is.close(); }
            return decrypt(bo.toByteArray(), password);
        } catch (Exception e) {
            // A missing header, a truncated file, a wrong password and a tampered file all end
            // here with the same message.
            lastError = "الملف مش مقروء، أو كلمة السر مش صح.";
            return null;
        }
    }

    /**
     * The same password and salt always derive the same 256-bit AES key (PBKDF2, 20000
     * iterations), which is why decrypt takes the salt from the blob.
     */
    private static SecretKey key(byte[] salt) throws Exception {
        PBEKeySpec spec =
                new PBEKeySpec(password.toCharArray(), salt, 20000, 256);
        SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        return new SecretKeySpec(f.generateSecret(spec).getEncoded(), "AES");
    }

    public static byte[] encrypt(String plain, String pw) throws Exception {
        password = pw == null ? "" : pw;
        // A fresh random salt and IV on every call make two encryptions of the same text differ;
        // GCM must never reuse an IV with the same key.
        byte[] salt = new byte[16]; new SecureRandom().nextBytes(salt);
        byte[] iv = new byte[12]; new SecureRandom().nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, key(salt), new GCMParameterSpec(128, iv));
        // With a 128-bit tag, GCM appends 16 tag bytes, so ct is 16 bytes longer than the UTF-8
        // plaintext.
        byte[] ct = c.doFinal(plain.getBytes("UTF-8"));
        // Example: 100 bytes of UTF-8 text give a 116-byte ct, so the output is 4 + 16 + 12 + 116
        // = 148 bytes.
        byte[] out = new byte[MAGIC.length + 16 + 12 + ct.length];
        System.arraycopy(MAGIC, 0, out, 0, MAGIC.length);
        System.arraycopy(salt, 0, out, MAGIC.length, 16);
        System.arraycopy(iv, 0, out, MAGIC.length + 16, 12);
        System.arraycopy(ct, 0, out, MAGIC.length + 16 + 12, ct.length);
        return out;
    }

    public static String decrypt(byte[] blob, String pw) throws Exception {
        password = pw == null ? "" : pw;
        // 28 is salt (16) plus IV (12); a blob of exactly 32 bytes passes this check but has no
        // room for the tag, so doFinal rejects it.
        if (blob.length < MAGIC.length + 28) throw new Exception("short");
        for (int i = 0; i < MAGIC.length; i++) if (blob[i] != MAGIC[i]) throw new Exception("not a backup");
        byte[] salt = new byte[16]; byte[] iv = new byte[12];
        System.arraycopy(blob, MAGIC.length, salt, 0, 16);
        System.arraycopy(blob, MAGIC.length + 16, iv, 0, 12);
        byte[] ct = new byte[blob.length - (MAGIC.length + 28)];
        System.arraycopy(blob, MAGIC.length + 28, ct, 0, ct.length);
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        // doFinal checks the tag, so a wrong password or altered bytes throw AEADBadTagException
        // instead of returning garbage.
        c.init(Cipher.DECRYPT_MODE, key(salt), new GCMParameterSpec(128, iv));
        return new String(c.doFinal(ct), "UTF-8");
    }
}
