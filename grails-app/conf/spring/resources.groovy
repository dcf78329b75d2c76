// The lorlatia framework's beans: stand-ins from stubs/
beans = {
    applicationService(lorlatia.core.ApplicationService) { it.autowire = 'byName' }
    tenantService(lorlatia.tenants.TenantService) { it.autowire = 'byName' }
    securityService(lorlatia.security.SecurityService) { it.autowire = 'byName' }
    userDetailsService(lorlatia.security.TUserDetailsService) { it.autowire = 'byName' }
    missingParamResolver(lorlatia.elements.MissingParamResolver)
}
