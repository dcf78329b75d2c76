/*
 * Stand-in for the elements UI framework: answers a MissingParamException with status 400.
 */
package lorlatia.elements

import org.springframework.core.Ordered
import org.springframework.web.servlet.HandlerExceptionResolver
import org.springframework.web.servlet.ModelAndView

import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

class MissingParamResolver implements HandlerExceptionResolver, Ordered {

    int order = HIGHEST_PRECEDENCE

    @Override
    ModelAndView resolveException(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        Throwable cause = ex
        while (cause != null && !(cause instanceof MissingParamException)) cause = cause.cause
        if (!cause) return null
        response.sendError(400, cause.message)
        return new ModelAndView()
    }
}
