/*
 * Gathers static helpers: code-to-name lookups, bracket and message-template tables, parsing
 * helpers that return a logger or a fixed value converter, and string builders feeding several
 * logging sinks. Lookups A to E return the four-letter text "null" for unknown codes, while a, c
 * and b throw NullPointerException. Parsing helpers pass each argument with its name to l_2.e
 * first. Builder helpers mutate the caller's builder, so its contents persist after the call.
 */
package com.ironsource.adapters.ironsource

import android.widget.RelativeLayout
import com.chartboost.sdk.impl.f4_2
import com.ironsource.mediationsdk.logger.IronLog
import com.mbridge.msdk.c.g_2
import com.mbridge.msdk.c.h_2
import com.mbridge.msdk.foundation.controller.c_2
import com.mbridge.msdk.foundation.same.report.s_2
import com.mbridge.msdk.foundation.tools.ae
import com.my.target.ba_2
import com.yandex.div.internal.Assert
import com.yandex.div.json.ParsingEnvironment
import com.yandex.div.json.ParsingErrorLogger
import com.yandex.div.internal.parser.ANY_TO_BOOLEAN
import com.yandex.div.internal.parser.STRING_TO_COLOR_INT
import com.yandex.div.internal.parser.NUMBER_TO_INT
import com.yandex.div.internal.parser.NUMBER_TO_DOUBLE
import functions.ValueConverter
import java.util.Arrays
import kotlin.jvm.internal.l_2
import org.json.JSONObject

abstract class a_2 {
	companion object {
		@JvmStatic
		fun A(kind: Int): String {
			// Codes 1 to 4 map to names; 0 or any other code returns the text "null", not a null
			// reference.
			when (kind) {
				1 -> {
					return "FUNCTION"
				}
				2 -> {
					return "PROPERTY"
				}
				3 -> {
					return "PROPERTY_GETTER"
				}
				4 -> {
					return "PROPERTY_SETTER"
				}
				else -> {
					return "null"
				}
			}
		}

		@JvmStatic
		fun B(kind: Int): String {
			// Same pattern as A, with codes 1 to 3.
			when (kind) {
				1 -> {
					return "INFLEXIBLE"
				}
				2 -> {
					return "FLEXIBLE_UPPER_BOUND"
				}
				3 -> {
					return "FLEXIBLE_LOWER_BOUND"
				}
				else -> {
					return "null"
				}
			}
		}

		@JvmStatic
		fun C(kind: Int): String {
			when (kind) {
				1 -> {
					return "SUPERTYPE"
				}
				2 -> {
					return "COMMON"
				}
				else -> {
					return "null"
				}
			}
		}

		@JvmStatic
		fun D(kind: Int): String {
			when (kind) {
				1 -> {
					return "SOURCE"
				}
				2 -> {
					return "TRANSFORMED"
				}
				3 -> {
					return "NONE"
				}
				else -> {
					return "null"
				}
			}
		}

		@JvmStatic
		fun E(kind: Int): String {
			when (kind) {
				1 -> {
					return "INVARIANT"
				}
				2 -> {
					return "IN"
				}
				3 -> {
					return "OUT"
				}
				else -> {
					return "null"
				}
			}
		}

		@JvmStatic
		fun a(kind: Int): Char {
			// Paired with c: for the same code, a gives the opening and c the matching closing
			// bracket, braces for 1 and 3, square brackets for 2 and 4.
			when (kind) {
				1 -> {
					return '{'
				}
				2 -> {
					return '['
				}
				3 -> {
					return '{'
				}
				4 -> {
					return '['
				}
				else -> {
					throw NullPointerException()
				}
			}
		}

		@JvmStatic
		fun c(kind: Int): Char {
			when (kind) {
				1 -> {
					return '}'
				}
				2 -> {
					return ']'
				}
				3 -> {
					return '}'
				}
				4 -> {
					return ']'
				}
				else -> {
					throw NullPointerException()
				}
			}
		}

		@JvmStatic
		fun b(kind: Int): String {
			// Templates 2, 4, 5, 7, 8 and 10 take one %s and template 9 takes two, so callers
			// formatting them must supply that many arguments.
			when (kind) {
				1 -> {
					return "No member resolution should be done on captured type, it used only during constraint system resolution"
				}
				2 -> {
					return "Scope for integer literal type (%s)"
				}
				3 -> {
					return "Error scope for erased receiver type"
				}
				4 -> {
					return "Scope for abbreviation %s"
				}
				5 -> {
					return "Scope for stub type %s"
				}
				6 -> {
					return "A scope for common supertype which is not a normal classifier"
				}
				7 -> {
					return "Scope for error type %s"
				}
				8 -> {
					return "Scope for unsupported type %s"
				}
				9 -> {
					return "Error scope for class %s with arguments: %s"
				}
				10 -> {
					return "Error resolution candidate for call %s"
				}
				else -> {
					throw NullPointerException()
				}
			}
		}

		@JvmStatic
		fun d(settings: h_2): g_2 {
			// c_2.l() is evaluated on every call, so the key passed to settings.b is not cached
			// here.
			return settings.b(c_2.l().k())
		}

		@JvmStatic
		fun e(key: String): s_2 {
			return s_2.a_2(key).a()
		}

		@JvmStatic
		fun f(environment: ParsingEnvironment, environmentName: String, json: JSONObject, jsonName: String): ParsingErrorLogger {
			// Both f and g run the same l_2.e calls, only in a different order, and both return
			// environment.logger.
			l_2.e(environment, environmentName)
			l_2.e(json, jsonName)
			return environment.logger
		}

		@JvmStatic
		fun g(json: JSONObject, jsonName: String, environment: ParsingEnvironment, environmentName: String): ParsingErrorLogger {
			l_2.e(json, jsonName)
			l_2.e(environment, environmentName)
			return environment.logger
		}

		@JvmStatic
		fun x(json: JSONObject, jsonName: String, environment: ParsingEnvironment, environmentName: String): ValueConverter {
			l_2.e(json, jsonName)
			l_2.e(environment, environmentName)
			// The json and environment arguments only go to l_2.e; the returned converter is the
			// same constant on every call, as in h, y and z.
			return STRING_TO_COLOR_INT
		}

		@JvmStatic
		fun h(json: JSONObject, jsonName: String, environment: ParsingEnvironment, environmentName: String): ValueConverter {
			l_2.e(json, jsonName)
			l_2.e(environment, environmentName)
			return ANY_TO_BOOLEAN
		}

		@JvmStatic
		fun y(json: JSONObject, jsonName: String, environment: ParsingEnvironment, environmentName: String): ValueConverter {
			l_2.e(json, jsonName)
			l_2.e(environment, environmentName)
			return NUMBER_TO_INT
		}

		@JvmStatic
		fun z(json: JSONObject, jsonName: String, environment: ParsingEnvironment, environmentName: String): ValueConverter {
			l_2.e(json, jsonName)
			l_2.e(environment, environmentName)
			return NUMBER_TO_DOUBLE
		}

		@JvmStatic
		fun i(offset: Int, length: Int, text: String, start: Int): String {
			// The end index is offset + length, exclusive; text "abcdef" with start 1, offset 2,
			// length 3 gives "bcde", and an end past the text's length throws.
			return text.subSequence(start, (offset + length)).toString()
		}

		@JvmStatic
		fun j(number: Number, suffix: String): String {
			// Uses the runtime class, so 5 as an Integer with suffix " x" gives "java.lang.Integer
			// x".
			return (number.javaClass.name + suffix)
		}

		@JvmStatic
		fun k(args: Array<Any?>, count: Int, format: String, valueName: String): String {
			// Only the first count arguments are used; a count above args.size pads with nulls,
			// which format prints as "null".
			val formatted = String.format(format, *Arrays.copyOf(args, count))
			l_2.d(formatted, valueName)
			return formatted
		}

		@JvmStatic
		fun l(value: String, valueName: String, start: String): StringBuilder {
			l_2.d(value, valueName)
			// value is only passed to l_2.d; the returned builder is new and starts with start.
			return StringBuilder(start)
		}

		@JvmStatic
		fun m(builder: StringBuilder, number: Int, suffix: String, buffer: StringBuffer, start: String): StringBuilder {
			// The caller's builder is mutated: "a=" with 3 and ";" becomes "a=3;", which buffer
			// receives before a fresh builder is returned.
			val appended = builder.append(number)
			appended.append(suffix)
			buffer.append(appended.toString())
			return StringBuilder(start)
		}

		@JvmStatic
		fun n(builder: StringBuilder, first: String, second: String, buffer: StringBuffer, start: String): StringBuilder {
			// Same chaining as m, with two strings appended instead of a number and suffix.
			val appended = builder.append(first)
			appended.append(second)
			buffer.append(appended.toString())
			return StringBuilder(start)
		}

		@JvmStatic
		fun o(text: String, start: Int, params: RelativeLayout.LayoutParams, verb: Int): Unit {
			// The anchor id is the hash code of the text from start onward; a start beyond the
			// text's length throws.
			params.addRule(verb, text.substring(start).hashCode())
		}

		@JvmStatic
		fun p(message: String, number: Int, tag: String): Unit {
			ae.a(tag, (message + number))
		}

		@JvmStatic
		fun q(message: String, number: Long, suffix: String): Unit {
			Assert.fail((message + number + suffix))
		}

		@JvmStatic
		fun r(message: String, detail: String, tag: String): Unit {
			ae.a(tag, (message + detail))
		}

		@JvmStatic
		fun s(value: String, valueName: String, message: String, exception: Exception, tag: String): Unit {
			l_2.d(value, valueName)
			// The exception is turned into text by string concatenation, which uses its toString.
			f4_2.b(tag, (message + exception))
		}

		@JvmStatic
		fun t(message: String, throwable: Throwable, tag: String): Unit {
			ae.b(tag, (message + throwable))
		}

		@JvmStatic
		fun u(builder: StringBuilder, first: String, second: String, log: IronLog) {
			// The appended text stays in the caller's builder after the verbose log.
			builder.append(first)
			builder.append(second)
			log.verbose(builder.toString())
		}

		@JvmStatic
		fun v(throwable: Throwable, builder: StringBuilder): Unit {
			// A throwable with no message appends the text "null".
			builder.append(throwable.message)
			ba_2.a(builder.toString())
		}

		@JvmStatic
		fun w(throwable: Throwable, builder: StringBuilder, tag: String): Unit {
			builder.append(throwable.message)
			ae.a(tag, builder.toString())
		}
	}
}
