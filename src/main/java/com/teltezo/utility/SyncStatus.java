package com.teltezo.utility;

/**
 * Held by RealmKeyProvider and SyncManager; neither reads anything from it yet.
 */
public class SyncStatus {
}
