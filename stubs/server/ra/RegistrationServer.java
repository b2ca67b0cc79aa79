/*
 * Stand-in for the registration server (RA) that the SDK calls at /ra/cert/*: a small working server on
 * 127.0.0.1. Users come from a text file, all other state lives in memory, and certificates are SM2,
 * issued by the stand-in's own CA key through Bouncy Castle. It cannot send text messages: each verify
 * code is printed on the console and can be read through verifyCode().
 */
package ra;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Parses form-encoded POST bodies under /ra/cert/ and dispatches the last path part to answer,
 * which runs under the server lock; handle sends HTTP 200 with a JSON {status, message, data}
 * body. getVerifyCode stores a six-digit code that createCert or modifyFactor consumes once.
 * createCert, modifyFactor and updateCert take an SM2-encrypted 20-byte SHA-1 PIN hash, opened
 * with the server key, while pdaLogin compares the plain Base64 hash. issue makes a new SM2 key
 * pair and a CA-signed certificate with the phone extension. Private keys go out only SM4-wrapped
 * under the PIN hash, and updateTime values strictly increase.
 */
public class RegistrationServer {

    /** The certificate extension that holds the phone number, as a DER UTF8String. */
    public static final String PHONE_EXTENSION_OID = "1.2.3.4.5.6.7.8.1";
    /** getUser gives the days left (remindTime) when a certificate ends within this many days. */
    public static final int REMIND_DAYS = 30;
    public static final String WRONG_PIN = "30000005";
    public static final String UNKNOWN_USER = "30000001";
    public static final String WRONG_CODE = "30000002";
    public static final String BAD_FACTOR = "30000003";
    public static final String NO_CERT = "30000004";
    public static final String BAD_REQUEST = "30000006";

    /** PKCS#8 SM2 private key whose public twin is src/main/assets/publicKey1.dat. */
    private static final String SERVER_KEY = "MIGTAgEAMBMGByqGSM49AgEGCCqBHM9VAYItBHkwdwIBAQQggs6vcKwut92LzcST2udcR8tG7Dg7HwR2pIAeuWjnu1igCgYIKoEcz1UBgi2hRANCAASDtb0+U+o9vGbokS+747XqOOce6WuxS6GupSDYiIyV5TlOBD/Qgm8H3PaUZFHda3hTeSkVOfXj17z0J4n8/HpV";
    private static final byte[] IV = {0x0f, 0x0e, 0x0d, 0x0c, 0x0b, 0x0a, 0x09, 0x08, 0x07, 0x06, 0x05, 0x04, 0x03, 0x02, 0x01, 0x00};
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Provider bc = new BouncyCastleProvider();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final PrivateKey serverKey;
    private final KeyPair ca;
    private final HttpServer http;
    private int validityDays = 365;
    private long lastUpdateTime;

    private static class User {
        String status = "1";
        String pic = "";
        String code;
        X509Certificate cert;
        PrivateKey key;
        byte[] pinHash;
        String updateTime;
    }

    /** Arguments: port [users file, default stubs/server/users.txt] [certificate validity in days]. */
    public static void main(String[] args) throws Exception {
        RegistrationServer server = new RegistrationServer(Integer.parseInt(args[0]),
                Paths.get(args.length > 1 ? args[1] : "stubs/server/users.txt"));
        if (args.length > 2) {
            server.setValidityDays(Integer.parseInt(args[2]));
        }
        System.out.println("registration server stand-in on http://127.0.0.1:" + server.getPort());
    }

    /**
     * Reads the users, one a line: a phone number, then optionally "frozen" or "revoked" (such a user
     * gets a certificate at once, under a PIN nobody knows) and "pic=FILE" beside the users file.
     */
    public RegistrationServer(int port, Path usersFile) throws Exception {
        serverKey = KeyFactory.getInstance("EC", bc).generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(SERVER_KEY)));
        ca = newKeyPair();
        for (String line : Files.readAllLines(usersFile, StandardCharsets.UTF_8)) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            User user = new User();
            String status = "1";
            for (int i = 1; i < words.length; i++) {
                if (words[i].startsWith("pic=")) {
                    user.pic = Base64.toBase64String(Files.readAllBytes(usersFile.resolveSibling(words[i].substring(4))));
                } else if ("frozen".equals(words[i])) {
                    status = "3";
                } else if ("revoked".equals(words[i])) {
                    status = "5";
                }
            }
            if (!"1".equals(status)) {
                byte[] unknownPin = new byte[20];
                random.nextBytes(unknownPin);
                issue(words[0], user, unknownPin);
                user.status = status;
            }
            users.put(words[0], user);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/ra/cert/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last verify code sent to phone, as the text message would carry it. */
    public synchronized String verifyCode(String phone) {
        return users.get(phone).code;
    }

    /** Days from now to the end of the certificates issued from now on; below 0 they are issued expired. */
    public synchronized void setValidityDays(int days) {
        validityDays = days;
    }

    /** Sets the status of a user's certificate, as an RA operator would: "1", "3" frozen or "5" revoked. */
    public synchronized void setCertStatus(String phone, String status) {
        users.get(phone).status = status;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String action = exchange.getRequestURI().getPath().substring("/ra/cert/".length());
        Map<String, Object> answer;
        try {
            answer = answer(action, params);
        } catch (Exception e) {
            e.printStackTrace();
            answer = fail("500", "服务端内部错误");
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private synchronized Map<String, Object> answer(String action, Map<String, String> params) throws Exception {
        String phone = params.get("phoneNo");
        User user = phone == null ? null : users.get(phone);
        if ("getUser".equals(action)) {
            return ok(userInfo(user));
        }
        if (user == null) {
            return fail(UNKNOWN_USER, "用户不存在");
        }
        Map<String, Object> data = new HashMap<>();
        byte[] pinHash;
        switch (action) {
            case "getVerifyCode":
                user.code = String.format("%06d", random.nextInt(1000000));
                System.out.println("verify code for " + phone + ": " + user.code);
                return ok(data);
            case "createCert":
                if (user.cert != null && !"5".equals(user.status)) {
                    return fail(BAD_REQUEST, "证书已存在");
                }
                if (isEmpty(params.get("templatePolicyID"))) {
                    return fail(BAD_REQUEST, "缺少证书模板");
                }
                if (!takeCode(user, params.get("verifyCode"))) {
                    return fail(WRONG_CODE, "验证码错误");
                }
                pinHash = openFactor(params.get("factor"));
                if (pinHash == null) {
                    return fail(BAD_FACTOR, "口令因子无效");
                }
                issue(phone, user, pinHash);
                return ok(certData(user));
            case "pdaLogin":
                if (user.cert == null) {
                    return fail(NO_CERT, "证书不存在");
                }
                if (!Arrays.equals(Base64.decode(params.get("factor")), user.pinHash)) {
                    return fail(WRONG_PIN, "口令错误");
                }
                return ok(certData(user));
            case "modifyFactor":
                if (user.cert == null) {
                    return fail(NO_CERT, "证书不存在");
                }
                if (!takeCode(user, params.get("verifyCode"))) {
                    return fail(WRONG_CODE, "验证码错误");
                }
                pinHash = openFactor(params.get("factor"));
                if (pinHash == null) {
                    return fail(BAD_FACTOR, "口令因子无效");
                }
                user.pinHash = pinHash;
                user.updateTime = newUpdateTime();
                data.put("prikey", wrap(user.key, pinHash));
                data.put("updateTime", user.updateTime);
                return ok(data);
            case "updateCert":
                if (user.cert == null || !user.cert.getSerialNumber().toString(16).equals(params.get("certSn"))) {
                    return fail(NO_CERT, "证书不存在");
                }
                pinHash = openFactor(params.get("factor"));
                if (pinHash == null) {
                    return fail(BAD_FACTOR, "口令因子无效");
                }
                if (!Arrays.equals(pinHash, user.pinHash)) {
                    return fail(WRONG_PIN, "口令错误");
                }
                issue(phone, user, pinHash);
                return ok(certData(user));
            default:
                return fail("404", "未知接口");
        }
    }

    private Map<String, Object> userInfo(User user) {
        Map<String, Object> data = new HashMap<>();
        data.put("userExist", user == null ? "0" : "1");
        data.put("certExits", user == null || user.cert == null ? "0" : "1");
        if (user != null && user.cert != null) {
            long msLeft = user.cert.getNotAfter().getTime() - System.currentTimeMillis();
            long daysLeft = (msLeft + DAY - 1) / DAY;
            data.put("certStatus", "1".equals(user.status) && msLeft < 0 ? "4" : user.status);
            data.put("certSn", user.cert.getSerialNumber().toString(16));
            data.put("updateTime", user.updateTime);
            data.put("remindTime", msLeft >= 0 && daysLeft <= REMIND_DAYS ? String.valueOf(daysLeft) : "POSITIVE_INFINITY");
        }
        return data;
    }

    private Map<String, Object> certData(User user) throws Exception {
        Map<String, Object> data = new HashMap<>();
        data.put("signCert", Base64.toBase64String(user.cert.getEncoded()));
        data.put("prikey", wrap(user.key, user.pinHash));
        data.put("pic", user.pic);
        data.put("updateTime", user.updateTime);
        return data;
    }

    /** A new key pair and certificate for the user, status normal, kept under pinHash = SHA-1(PIN). */
    private void issue(String phone, User user, byte[] pinHash) throws Exception {
        KeyPair keyPair = newKeyPair();
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name("CN=CoSS RA stand-in CA"),
                new BigInteger(63, random).add(BigInteger.ONE), new Date(now - DAY), new Date(now + validityDays * DAY),
                new X500Name("CN=" + phone), keyPair.getPublic());
        builder.addExtension(new ASN1ObjectIdentifier(PHONE_EXTENSION_OID), false, new DERUTF8String(phone));
        user.cert = new JcaX509CertificateConverter().setProvider(bc).getCertificate(
                builder.build(new JcaContentSignerBuilder("SM3withSM2").setProvider(bc).build(ca.getPrivate())));
        user.key = keyPair.getPrivate();
        user.pinHash = pinHash;
        user.status = "1";
        user.updateTime = newUpdateTime();
    }

    /** prikey = Base64(SM4-CBC(first 16 bytes of SHA-1(PIN), IV, Base64(PKCS#8 of the key))). */
    private String wrap(PrivateKey key, byte[] pinHash) throws Exception {
        Cipher cipher = Cipher.getInstance("SM4/CBC/PKCS5Padding", bc);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(pinHash, 16), "SM4"), new IvParameterSpec(IV));
        return Base64.toBase64String(cipher.doFinal(Base64.encode(key.getEncoded())));
    }

    /** SHA-1(PIN) out of an SM2-encrypted factor, or null where it does not open. */
    private byte[] openFactor(String factor) {
        try {
            Cipher cipher = Cipher.getInstance("SM2", bc);
            cipher.init(Cipher.DECRYPT_MODE, serverKey);
            byte[] pinHash = cipher.doFinal(Base64.decode(factor));
            return pinHash.length == 20 ? pinHash : null;
        } catch (Exception e) {
            return null;
        }
    }

    private boolean takeCode(User user, String code) {
        boolean matches = user.code != null && user.code.equals(code);
        if (matches) {
            user.code = null;
        }
        return matches;
    }

    private KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", bc);
        generator.initialize(new ECGenParameterSpec("sm2p256v1"), random);
        return generator.generateKeyPair();
    }

    private String newUpdateTime() {
        lastUpdateTime = Math.max(lastUpdateTime + 1, System.currentTimeMillis());
        return String.valueOf(lastUpdateTime);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, Object> ok(Map<String, Object> data) {
        Map<String, Object> answer = fail("200", "成功");
        answer.put("data", data);
        return answer;
    }

    private static Map<String, Object> fail(String status, String message) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("status", status);
        answer.put("message", message);
        return answer;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) != -1; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }
}
