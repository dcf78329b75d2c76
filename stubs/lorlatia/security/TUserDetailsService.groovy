/*
 * Stand-in for the lorlatia framework's login: Spring Security's UserDetailsService over the
 * users that SecurityService holds, each granted its recorded authorities.
 */
package lorlatia.security

import org.springframework.security.core.authority.SimpleGrantedAuthority
import org.springframework.security.core.userdetails.User
import org.springframework.security.core.userdetails.UserDetails
import org.springframework.security.core.userdetails.UserDetailsService
import org.springframework.security.core.userdetails.UsernameNotFoundException

class TUserDetailsService implements UserDetailsService {

    SecurityService securityService

    @Override
    UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        TUser user = securityService.getUserByUsername(username)
        if (!user) throw new UsernameNotFoundException(username)
        new User(user.username, '{noop}' + user.password,
            securityService.grantedAuthorities(user).collect { new SimpleGrantedAuthority(it) })
    }
}
