package com.dalbetec.transport.models.datamodels;

public class Routes {
}
