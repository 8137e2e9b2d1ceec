/*
 * Builds logback's configuration in code: the root logger at DEBUG gets a logcat appender and,
 * when the folder exists or can be made, a file appender. Each call first stops the shared
 * LoggerContext, which resets the earlier setup, so calling again replaces the appenders rather
 * than adding to them.
 */
package com.brisanor.android.cmn.utils;

import android.content.Context;

import org.slf4j.LoggerFactory;

import java.io.File;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;

/**
 * Sets up slf4j logging through logback-android: to logcat and to a log file in a given folder.
 */
public class LoggerConfigurator {

    public static final String LOG_FILE_NAME = "application.log";

    public static void configure(Context context, String logDirPath) {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        loggerContext.stop();
        // Set as a context property, usable as ${PACKAGE_NAME} in logback patterns.
        loggerContext.putProperty("PACKAGE_NAME", context.getPackageName());

        ch.qos.logback.classic.Logger root = loggerContext.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
        root.setLevel(Level.DEBUG);

        PatternLayoutEncoder logcatEncoder = new PatternLayoutEncoder();
        logcatEncoder.setContext(loggerContext);
        // Only the message, since logcat records time, level and tag itself.
        logcatEncoder.setPattern("%msg%n");
        // Encoders and appenders must be started before use, each encoder before the appender that
        // holds it.
        logcatEncoder.start();
        LogcatAppender logcatAppender = new LogcatAppender();
        logcatAppender.setContext(loggerContext);
        logcatAppender.setEncoder(logcatEncoder);
        logcatAppender.start();
        root.addAppender(logcatAppender);

        File logDir = new File(logDirPath);
        // If the folder can't be made, logging goes to logcat only, with no error raised.
        if (logDir.isDirectory() || logDir.mkdirs()) {
            PatternLayoutEncoder fileEncoder = new PatternLayoutEncoder();
            fileEncoder.setContext(loggerContext);
            fileEncoder.setPattern("%d{yyyy-MM-dd HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");
            fileEncoder.start();
            FileAppender<ILoggingEvent> fileAppender = new FileAppender<>();
            fileAppender.setContext(loggerContext);
            // E.g. a logDirPath of logs gives the absolute path of logs/application.log.
            fileAppender.setFile(new File(logDir, LOG_FILE_NAME).getAbsolutePath());
            fileAppender.setEncoder(fileEncoder);
            fileAppender.start();
            root.addAppender(fileAppender);
        }
    }
}
