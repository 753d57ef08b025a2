/*
 * Supplies the account agent that SyncManager hands to the SDK at initialisation, plus an account
 * name.
 */
package app.agent

import account.AccountAgent2

interface SyncAccount {
    fun getAccountAgent(): AccountAgent2

    fun getAccountName(): String?
}
