package com.calnelor.prd.engine.conn.kettle;

import com.calnelor.prd.engine.bean.PrptDbDetail;
import com.calnelor.prd.engine.db.PrptDbService;

import org.pentaho.di.core.exception.KettleException;
import org.pentaho.di.repository.Repository;
import org.pentaho.di.trans.TransMeta;
import org.pentaho.reporting.engine.classic.core.ClassicEngineBoot;
import org.pentaho.reporting.engine.classic.core.ReportDataFactoryException;
import org.pentaho.reporting.engine.classic.extensions.datasources.kettle.FormulaArgument;
import org.pentaho.reporting.engine.classic.extensions.datasources.kettle.FormulaParameter;
import org.pentaho.reporting.engine.classic.extensions.datasources.kettle.KettleTransFromFileProducer;
import org.pentaho.reporting.libraries.base.boot.ObjectFactory;
import org.pentaho.reporting.libraries.resourceloader.ResourceKey;
import org.pentaho.reporting.libraries.resourceloader.ResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Kettle transformation producer that replaces the connection parameters of the loaded transformation's
 * databases with the ones provided by {@link PrptDbService}.
 */
public class PentahoKettleTransFromFileProducer extends KettleTransFromFileProducer
{
  private static final Logger log = LoggerFactory.getLogger(PentahoKettleTransFromFileProducer.class);

  public PentahoKettleTransFromFileProducer(final String repositoryName,
                                            final String transformationFile,
                                            final String stepName,
                                            final String username,
                                            final String password,
                                            final FormulaArgument[] definedArgumentNames,
                                            final FormulaParameter[] definedVariableNames)
  {
    super(repositoryName, transformationFile, stepName, username, password, definedArgumentNames, definedVariableNames);
  }

  @Override
  protected String computeFullFilename(final ResourceKey resourceKey)
  {
    log.info("Kettle Execute:"+resourceKey.getIdentifierAsString());
    return super.computeFullFilename(resourceKey);
  }

  /**
   * 加载转换
   * 在这里复写,从PrptDbService获取数据源配置
   *
   * @throws ReportDataFactoryException
   * @throws KettleException
   */
  @SuppressWarnings({ "deprecation", "static-access" })
  @Override
  protected TransMeta loadTransformation(final Repository repository,
                                         final ResourceManager resourceManager,
                                         final ResourceKey currentKey) throws ReportDataFactoryException, KettleException
  {

    // The transformation is loaded by the parent first, then the connection settings of its
    // databases are replaced in place before returning.
    TransMeta transMeta = super.loadTransformation(repository, resourceManager, currentKey);
    transMeta.getDatabases().forEach(item -> {

      log.info("DataBase1:{}", item);
      /*
       * JNDI类型时以数据库名作为数据源名并改为Native访问,否则使用连接名
       */
      String dataSourceName = null;
      // For a JNDI connection its database name, not its connection name, becomes the data source
      // name looked up below.
      if (item.getAccessType() == item.TYPE_ACCESS_JNDI) {
        dataSourceName = item.getDatabaseName();
      } else {
        dataSourceName = item.getName();
      }
      log.info("AccessType:" + item.getAccessTypeDesc());

      // 从缓存中获取数据源
      PrptDbDetail dataBaseDetailVo = getPrptDbService().getDetail(dataSourceName);
      // With no detail for this name the connection keeps the settings and access loaded from the
      // transformation file; return only skips this database in forEach.
      if (dataBaseDetailVo == null) {
        return;
      }
      // A JNDI connection found among the managed data sources is switched to native access with
      // their settings.
      if (item.getAccessType() == item.TYPE_ACCESS_JNDI) {
        item.setAccessType(item.TYPE_ACCESS_NATIVE);
      }

      log.info("Database Cache:" + dataBaseDetailVo.toString());

      // 将数据源信息重新注入
      item.setHostname(dataBaseDetailVo.getHostName());
      item.setUsername(dataBaseDetailVo.getUsername());
      item.setPassword(dataBaseDetailVo.getPassword());
      // The port is stored as text; the int from the detail is turned into its decimal string.
      item.setDBPort(String.valueOf(dataBaseDetailVo.getPort()));
      item.setDBName(dataBaseDetailVo.getDatabaseName());
      boolean hasChanged = dataBaseDetailVo.isChanged();
      log.info("DataBaseDetail Has Changed:" + hasChanged);

      // 如果 DataBase MetaDateJdbc 使用链接池且有变化 setChanged
      if (item.isUsingConnectionPool() && hasChanged) {
        item.setChanged();
      }
    });

    return transMeta;
  }

  /**
   * 从ObjectFactory获取单例对象
   */
  private PrptDbService getPrptDbService()
  {
    // The ObjectFactory is read from ClassicEngineBoot each time instead of being held in a field.
    ObjectFactory objectFactory = ClassicEngineBoot.getInstance().getObjectFactory();
    return objectFactory.get(PrptDbService.class);
  }
}
