package com.telberix.agreement.alexa;

/**
 * The Alexa product's token from the AI-service login, used by the Alexa introduction page.
 */
public class AlexaToken {
    public String token;

    public AlexaToken(String token) {
        this.token = token;
    }
}
