package com.obvodor.localagent.security;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.jwk.source.JWKSource;
import com.nimbusds.jose.jwk.source.JWKSourceBuilder;
import com.nimbusds.jose.proc.JWSVerificationKeySelector;
import com.nimbusds.jose.proc.SecurityContext;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.proc.DefaultJWTClaimsVerifier;
import com.nimbusds.jwt.proc.DefaultJWTProcessor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks the token a client sends with AUTHENTICATE: an RS256-signed JWT from JWT_ISSUER, signed by
 * a key of the issuer's published key set (JWKS), and not expired. The key set is fetched from the
 * -Dagent.jwks.url property, by default the issuer's own JWKS address.
 */
public class JwtValidator {

    private static final Logger log = LoggerFactory.getLogger(JwtValidator.class);
    private static final String DEFAULT_JWKS_URL = SecurityConfigConstants.JWT_ISSUER + "/.well-known/jwks.json";

    private final DefaultJWTProcessor<SecurityContext> processor = new DefaultJWTProcessor<>();

    public JwtValidator() {
        String jwksUrl = System.getProperty("agent.jwks.url", DEFAULT_JWKS_URL);
        JWKSource<SecurityContext> keySource;
        try {
            keySource = JWKSourceBuilder.create(new URL(jwksUrl)).build();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid agent.jwks.url: " + jwksUrl, e);
        }
        processor.setJWSKeySelector(new JWSVerificationKeySelector<>(JWSAlgorithm.RS256, keySource));
        // The issuer must match exactly and the token must carry an expiry, which is checked
        // against the current time.
        processor.setJWTClaimsSetVerifier(new DefaultJWTClaimsVerifier<>(
                new JWTClaimsSet.Builder().issuer(SecurityConfigConstants.JWT_ISSUER).build(),
                Set.of("exp")));
    }

    /**
     * Any failure, from a malformed token to an unreachable key set, is a false, never a throw.
     */
    public boolean validate(String token) {
        try {
            processor.process(token, null);
            return true;
        } catch (Exception e) {
            log.warn("Token rejected: {}", e.getMessage());
            return false;
        }
    }
}
