package com.androidnetworking.common;

/**
 * Part of the Fast Android Networking replacement (see AndroidNetworking): request priorities.
 */
public enum Priority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
