package com.dalbetec.transport.models.responsemodels;

public class CountriesResponse {
}
