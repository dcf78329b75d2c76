/*
 * Stand-in for the lorlatia framework's user: held in memory by SecurityService, with its tenant,
 * default group, authorities and, for system users, an API key.
 */
package lorlatia.security

class TUser {
    String username
    String password
    String apiKey
    TTenant tenant
    TGroup defaultGroup
    List<String> authorities = []
}

class TTenant {
    String tenantId
}

class TGroup {
    String name
}
