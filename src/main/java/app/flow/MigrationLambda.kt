package app.flow

import k1.k_2
import app.flow.h_2

/**
 * Passes the migrations and the updater on unchanged; all the work happens in the delegate call.
 */
suspend fun migrationLambda(migrations: List<Any?>, data: DataUpdater)  { k_2.a(h_2.a, migrations, data); }
