/*
 * Passes the migrations list and the updater on to runMigrations.
 */
package app.flow

suspend fun migrationLambda(migrations: List<Any?>, data: DataUpdater)  { runMigrations(migrations, data); }
