/*
 * Starts the report service as a Spring Boot application, scanning components in its own package
 * and the shared commons package, and registering MyBatis mappers from both the main and the
 * v1-to-v2 migration DAO packages.
 */
package com.calnelor.prd;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 报表服务启动类; 同时扫描共享库 com.calnelor.bi.commons 的组件
 */
@SpringBootApplication(scanBasePackages = {"com.calnelor.prd", "com.calnelor.bi.commons"})
@MapperScan({"com.calnelor.prd.dao", "com.calnelor.prd.v1tov2.dao"})
public class PrdApplication {

    public static void main(String[] args) {
        SpringApplication.run(PrdApplication.class, args);
    }
}
