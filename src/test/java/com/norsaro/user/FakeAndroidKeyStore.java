/*
 * Registers a JCA provider named AndroidKeyStore that offers two services, an AES key generator
 * and a key store, and both work over one static in-memory map. The generator takes its alias from
 * a KeyGenParameterSpec and stores a fresh random 256-bit key under it. The store then looks the
 * key up by that same alias. So a key must be generated under an alias before the store can return
 * anything for it, and nothing ever removes a key.
 */
package com.norsaro.user;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * A test-only stand-in for the device's "AndroidKeyStore" provider, which Robolectric lacks: AES keys
 * made by alias and kept in memory. Only what the login screen's password store calls works.
 */
final class FakeAndroidKeyStore extends Provider {
    /**
     * The map is shared by every Generator and Store instance and lasts for the life of the JVM,
     * so keys survive from one test to the next.
     */
    private static final Map<String, Key> KEYS = new HashMap<>();

    private FakeAndroidKeyStore() {
        super("AndroidKeyStore", "1.0", "in-memory AES keys for tests");
        // These entries map a service type and algorithm to a class name. JCA loads that class by
        // reflection, which is why both nested classes are public and static.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    static void install() {
        // The provider is added only once per JVM, so calling install from every test's setup is
        // harmless.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new FakeAndroidKeyStore());
        }
    }

    public static final class Generator extends KeyGeneratorSpi {
        private String alias;

        @Override
        protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
            // Only a KeyGenParameterSpec is accepted; any other spec type fails the cast. The
            // alias is kept for the key generation that follows.
            alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
        }

        /**
         * Only initialisation with a spec is supported, because without one there is no alias to
         * store the key under.
         */
        @Override protected void engineInit(SecureRandom random) { throw new UnsupportedOperationException(); }
        @Override protected void engineInit(int size, SecureRandom random) { throw new UnsupportedOperationException(); }

        @Override
        protected SecretKey engineGenerateKey() {
            // 32 random bytes give a 256-bit AES key.
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            // Generating again under the same alias replaces the earlier key. If init was never
            // called, the key goes under a null alias, which HashMap allows.
            KEYS.put(alias, key);
            return key;
        }
    }

    /** Holds the generated keys; the rest of a key store is not needed and answers nothing. */
    public static final class Store extends java.security.KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            // The password is ignored; an unknown alias gives null.
            return KEYS.get(alias);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public Enumeration<String> engineAliases() {
            // The enumeration is built over the map's live key set.
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            // Every entry held is a secret key entry, so this is the same test as containsAlias.
            return KEYS.containsKey(alias);
        }

        // not needed by the app
        @Override public void engineDeleteEntry(String alias) { throw new UnsupportedOperationException(); }
        /**
         * The null and false answers below state that the store holds no certificates.
         */
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException(); }
    }
}
