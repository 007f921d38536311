/*
 * Empty classes that only name response types; they carry no fields.
 */
package com.daldevel.commonlib

class LoginResponse

class AdCoinResponse

class WeatherResponse
