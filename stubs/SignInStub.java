// Stand-in for the sign-in service (the JWT issuer), which is not rebuilt here. It generates an RSA
// key, serves it as a JWKS at http://localhost:PORT/.well-known/jwks.json and prints one token
// signed with it for the agent's issuer. Start the agent with -Dagent.jwks.url pointing here.
//
// Run from the project root after `mvn package`:
//   java -cp "target/lib/*" stubs/SignInStub.java [--port=8890] [--expires-in=3600]
// The token goes to standard output, everything else to standard error; it serves until stopped.

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.jwk.JWKSet;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.jwk.gen.RSAKeyGenerator;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.UUID;

public class SignInStub {
    private static final String ISSUER = "https://auth.staging-service.example";

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(option(args, "port", "8890"));
        long expiresIn = Long.parseLong(option(args, "expires-in", "3600"));

        RSAKey key = new RSAKeyGenerator(2048).keyID(UUID.randomUUID().toString()).generate();
        byte[] jwks = new JWKSet(key.toPublicJWK()).toString().getBytes(StandardCharsets.UTF_8);

        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/.well-known/jwks.json", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, jwks.length);
            exchange.getResponseBody().write(jwks);
            exchange.close();
        });
        server.start();
        System.err.println("JWKS served at http://localhost:" + port + "/.well-known/jwks.json");

        JWTClaimsSet claims = new JWTClaimsSet.Builder()
                .issuer(ISSUER)
                .subject("local-user")
                .issueTime(new Date())
                .expirationTime(new Date(System.currentTimeMillis() + expiresIn * 1000))
                .build();
        SignedJWT jwt = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.RS256).keyID(key.getKeyID()).build(), claims);
        jwt.sign(new RSASSASigner(key));
        System.out.println(jwt.serialize());
        System.out.flush();
    }

    private static String option(String[] args, String name, String fallback) {
        for (String arg : args) {
            if (arg.startsWith("--" + name + "=")) {
                return arg.substring(name.length() + 3);
            }
        }
        return fallback;
    }
}
