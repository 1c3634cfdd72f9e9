package com.ralsadex.account.sdk;

/**
 * States of an AccountSession. AccountSession.isOpening() and isClosed() compare by declaration
 * order, so the order is part of the contract.
 */
enum SessionState {
    CREATED,
    CREATED_TOKEN_LOADED,
    OPENING,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED_LOGIN_FAILED,
    CLOSED,
}
