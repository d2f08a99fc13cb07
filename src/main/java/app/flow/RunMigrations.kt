package app.flow

/**
 * Plain version of datastore's DataMigrationInitializer.runMigrations (datastore is not in the
 * build): applies the migrations in one update, then runs the clean-ups they queued.
 */
suspend fun runMigrations(migrations: List<Any?>, data: DataUpdater) {
    val cleanUps = mutableListOf<suspend () -> Unit>()
    data.update { collectLambda(migrations, cleanUps, it) }
    for (cleanUp in cleanUps) cleanUp()
}
