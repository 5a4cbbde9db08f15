package com.obvodor.localagent.engine.web;

import java.util.Arrays;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts the Chrome browser a web run drives. Extra Chrome arguments come from the
 * -Dagent.chrome.args property, separated by spaces (e.g. "--headless=new --no-sandbox" on a
 * machine with no display, as root); without it the browser opens a visible window.
 */
public class DriverManager {
    private static final Logger log = LoggerFactory.getLogger(DriverManager.class);

    public WebDriver initializeDriver() {
        ChromeOptions options = new ChromeOptions();
        String extraArgs = System.getProperty("agent.chrome.args", "").trim();
        if (!extraArgs.isEmpty()) {
            options.addArguments(Arrays.asList(extraArgs.split("\\s+")));
        }
        log.info("Starting Chrome with arguments: {}", extraArgs);
        return new ChromeDriver(options);
    }
}
